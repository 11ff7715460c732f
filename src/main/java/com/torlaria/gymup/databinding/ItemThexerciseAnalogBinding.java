/*
 * Binds the item_thexercise_analog layout: a LinearLayout root with a "more" image button, a
 * circular image, a favourite image view and two text views. Each inflate overload passes its root
 * to bind, which resolves the five children in a set order. The binding is built only when all
 * five are present; the first one missing ends the search and is named in a thrown
 * NullPointerException.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressWarnings("all")
public final class ItemThexerciseAnalogBinding implements ViewBinding {
  /**
   * getRoot exposes this as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibMore;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final ImageView ivIsFavorite;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  /**
   * Reached only from bind, after each view has passed its null check.
   */
  private ItemThexerciseAnalogBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibMore,
      @NonNull CircleImageView ivImage, @NonNull ImageView ivIsFavorite, @NonNull TextView tvInfo,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ibMore = ibMore;
    this.ivImage = ivImage;
    this.ivIsFavorite = ivIsFavorite;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThexerciseAnalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent, so the root is detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThexerciseAnalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes inflate return the layout root itself, the view bind must search.
    View root = inflater.inflate(R.layout.item_thexercise_analog, parent, false);
    // attachToParent true requires parent to be non-null, since addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThexerciseAnalogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Storing id before each search means a break leaves the id that failed: with ib_more and
    // iv_image present but iv_isFavorite absent, the error names iv_isFavorite and tv_info and
    // tv_name are not searched.
    missingId: {
      id = R.id.ib_more;
      ImageButton ibMore = ViewBindings.findChildViewById(rootView, id);
      if (ibMore == null) {
        break missingId;
      }

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_isFavorite;
      ImageView ivIsFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivIsFavorite == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // All five children were found; the cast throws ClassCastException if rootView is not a
      // LinearLayout.
      return new ItemThexerciseAnalogBinding((LinearLayout) rootView, ibMore, ivImage,
          ivIsFavorite, tvInfo, tvName);
    }
    // Looks up the name for the id kept by the break so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
