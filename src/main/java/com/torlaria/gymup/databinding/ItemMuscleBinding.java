/*
 * Binds item_muscle to typed fields: a LinearLayout root holding a CircleImageView and two
 * TextViews. inflate creates the view and passes it to bind. bind can also take an existing view
 * of this layout directly. It returns a binding only if all three children exist under the root.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemMuscleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView ivMuscleImage;

  @NonNull
  public final TextView tvChildAmount;

  @NonNull
  public final TextView tvMuscle;

  private ItemMuscleBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView ivMuscleImage,
      @NonNull TextView tvChildAmount, @NonNull TextView tvMuscle) {
    this.rootView = rootView;
    this.ivMuscleImage = ivMuscleImage;
    this.tvChildAmount = tvChildAmount;
    this.tvMuscle = tvMuscle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind was given.
    return rootView;
  }

  @NonNull
  public static ItemMuscleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the root is neither attached nor given
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMuscleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment, when requested, is the explicit
    // addView below.
    View root = inflater.inflate(R.layout.item_muscle, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMuscleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order is iv_muscleImage, tv_childAmount, tv_muscle; id keeps the id of the lookup that
    // failed, for the message below.
    missingId: {
      id = R.id.iv_muscleImage;
      CircleImageView ivMuscleImage = ViewBindings.findChildViewById(rootView, id);
      if (ivMuscleImage == null) {
        break missingId;
      }

      id = R.id.tv_childAmount;
      TextView tvChildAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvChildAmount == null) {
        break missingId;
      }

      id = R.id.tv_muscle;
      TextView tvMuscle = ViewBindings.findChildViewById(rootView, id);
      if (tvMuscle == null) {
        break missingId;
      }

      // Only reached when all three views were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ItemMuscleBinding((LinearLayout) rootView, ivMuscleImage, tvChildAmount, tvMuscle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If tv_childAmount is missing, for example, the message names that id, and tv_muscle is never
    // looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
