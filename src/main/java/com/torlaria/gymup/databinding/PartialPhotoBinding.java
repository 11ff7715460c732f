/*
 * Gives typed access to a layout with two material buttons and an image view under a LinearLayout
 * root. Either inflate overload builds the tree and hands it to bind. bind looks up each child by
 * id in a fixed order and creates the binding only when all three are found. Otherwise it turns
 * the first missing id into its resource name and throws.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class PartialPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnChooseFromGallery;

  @NonNull
  public final MaterialButton btnMakePhoto;

  @NonNull
  public final ImageView ivPhoto;

  private PartialPhotoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnChooseFromGallery, @NonNull MaterialButton btnMakePhoto,
      @NonNull ImageView ivPhoto) {
    this.rootView = rootView;
    this.btnChooseFromGallery = btnChooseFromGallery;
    this.btnMakePhoto = btnMakePhoto;
    this.ivPhoto = ivPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root keeps no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the new root itself rather than the parent; attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.partial_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialPhotoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this order. If both btn_makePhoto and iv_photo are absent, id stops at
      // R.id.btn_makePhoto and iv_photo is never searched.
      id = R.id.btn_chooseFromGallery;
      MaterialButton btnChooseFromGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseFromGallery == null) {
        break missingId;
      }

      id = R.id.btn_makePhoto;
      MaterialButton btnMakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnMakePhoto == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      // The root is cast, not searched, so a root that is not a LinearLayout throws
      // ClassCastException here after all three children were found.
      return new PartialPhotoBinding((LinearLayout) rootView, btnChooseFromGallery, btnMakePhoto,
          ivPhoto);
    }
    // Each break comes right after id is set for the lookup that returned null, so id always names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
