/*
 * Holds the views of the item_bphoto layout: two ImageViews and three TextViews below a
 * LinearLayout root. Callers obtain an instance from either inflate overload, both of which go
 * through bind, or from bind on an existing root. bind resolves the five ids in order and either
 * returns a binding with every field set or throws naming the first id it could not find.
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

public final class ItemBphotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivSelectedIndicator;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvPose;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; instances exist only after bind has found all five children.
   */
  private ItemBphotoBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPhoto,
      @NonNull ImageView ivSelectedIndicator, @NonNull TextView tvComment,
      @NonNull TextView tvPose, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.ivSelectedIndicator = ivSelectedIndicator;
    this.tvComment = tvComment;
    this.tvPose = tvPose;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBphotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBphotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind gets the layout root; the view joins parent afterwards
    // only when requested, and a null parent then makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_bphoto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBphotoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go iv_photo, iv_selectedIndicator, tv_comment, tv_pose, tv_title; breaking out
    // leaves id set to the first one that returned null.
    missingId: {
      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_selectedIndicator;
      ImageView ivSelectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedIndicator == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_pose;
      TextView tvPose = ViewBindings.findChildViewById(rootView, id);
      if (tvPose == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root class throws
      // ClassCastException.
      return new ItemBphotoBinding((LinearLayout) rootView, ivPhoto, ivSelectedIndicator, tvComment,
          tvPose, tvTitle);
    }
    // When iv_selectedIndicator is absent, for example, the message ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
