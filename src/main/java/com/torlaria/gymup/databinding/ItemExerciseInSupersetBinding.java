/*
 * Binds the item_exercise_in_superset layout, a LinearLayout row with a drag handle, a circular
 * image and three TextViews. Callers inflate through inflate or wrap an existing view with bind.
 * bind resolves all five children in a fixed order and either returns a binding with every field
 * set or throws naming the first child it could not find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemExerciseInSupersetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDrag;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSets;

  @NonNull
  public final TextView tvStrategy;

  private ItemExerciseInSupersetBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDrag,
      @NonNull CircleImageView ivImage, @NonNull TextView tvName, @NonNull TextView tvSets,
      @NonNull TextView tvStrategy) {
    this.rootView = rootView;
    this.ivDrag = ivDrag;
    this.ivImage = ivImage;
    this.tvName = tvName;
    this.tvSets = tvSets;
    this.tvStrategy = tvStrategy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExerciseInSupersetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is created detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExerciseInSupersetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach. The optional addView below does that, so a true flag
    // with a null parent throws a NullPointerException there.
    View root = inflater.inflate(R.layout.item_exercise_in_superset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExerciseInSupersetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so when a lookup returns null the break carries that exact
    // ID out. For example, if iv_image is missing, tv_name and later views are never searched and
    // the message names iv_image.
    missingId: {
      id = R.id.iv_drag;
      ImageView ivDrag = ViewBindings.findChildViewById(rootView, id);
      if (ivDrag == null) {
        break missingId;
      }

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_sets;
      TextView tvSets = ViewBindings.findChildViewById(rootView, id);
      if (tvSets == null) {
        break missingId;
      }

      id = R.id.tv_strategy;
      TextView tvStrategy = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategy == null) {
        break missingId;
      }

      // This line runs only after all five lookups succeed. The cast requires the root view to be
      // a LinearLayout.
      return new ItemExerciseInSupersetBinding((LinearLayout) rootView, ivDrag, ivImage, tvName,
          tvSets, tvStrategy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
