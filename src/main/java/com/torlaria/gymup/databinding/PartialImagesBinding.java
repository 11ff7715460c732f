/*
 * Typed holder for the partial_images layout, a LinearLayout root with twelve required children.
 * They are four MaterialButtons, an ImageView, three LinearLayout sections, three RecyclerViews
 * and a TextView. inflate expands the layout and passes it to bind, which looks the children up in
 * a fixed order. The binding is built only when every child is found; otherwise bind throws with
 * the resource name of the first one missing. All fields are final, so the views are fixed once
 * bound.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class PartialImagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddCameraPhoto;

  @NonNull
  public final MaterialButton btnAddCameraPhoto2;

  @NonNull
  public final MaterialButton btnAddGalleryPhoto;

  @NonNull
  public final MaterialButton btnAddGalleryPhoto2;

  @NonNull
  public final ImageView ivEditImages;

  @NonNull
  public final LinearLayout llBuiltImagesSection;

  @NonNull
  public final LinearLayout llPhotosSection;

  @NonNull
  public final LinearLayout llReplacedImages;

  @NonNull
  public final RecyclerView rvInnerImages;

  @NonNull
  public final RecyclerView rvPhotos;

  @NonNull
  public final RecyclerView rvReplacedImages;

  @NonNull
  public final TextView tvNoImages;

  /**
   * Called only from bind after all twelve lookups succeed, so no field ends up null.
   */
  private PartialImagesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddCameraPhoto, @NonNull MaterialButton btnAddCameraPhoto2,
      @NonNull MaterialButton btnAddGalleryPhoto, @NonNull MaterialButton btnAddGalleryPhoto2,
      @NonNull ImageView ivEditImages, @NonNull LinearLayout llBuiltImagesSection,
      @NonNull LinearLayout llPhotosSection, @NonNull LinearLayout llReplacedImages,
      @NonNull RecyclerView rvInnerImages, @NonNull RecyclerView rvPhotos,
      @NonNull RecyclerView rvReplacedImages, @NonNull TextView tvNoImages) {
    this.rootView = rootView;
    this.btnAddCameraPhoto = btnAddCameraPhoto;
    this.btnAddCameraPhoto2 = btnAddCameraPhoto2;
    this.btnAddGalleryPhoto = btnAddGalleryPhoto;
    this.btnAddGalleryPhoto2 = btnAddGalleryPhoto2;
    this.ivEditImages = ivEditImages;
    this.llBuiltImagesSection = llBuiltImagesSection;
    this.llPhotosSection = llPhotosSection;
    this.llReplacedImages = llReplacedImages;
    this.rvInnerImages = rvInnerImages;
    this.rvPhotos = rvPhotos;
    this.rvReplacedImages = rvReplacedImages;
    this.tvNoImages = tvNoImages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout type in place of ViewBinding's plain View.
    return rootView;
  }

  @NonNull
  public static PartialImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is off so the parent only supplies layout params; addView runs next and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.partial_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialImagesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several views are missing: with both
      // camera buttons absent, the message names btn_addCameraPhoto.
      id = R.id.btn_addCameraPhoto;
      // The lookup's result type comes from this assignment, so a view of another class under this
      // id fails with a cast error rather than the missing-view error.
      MaterialButton btnAddCameraPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCameraPhoto == null) {
        break missingId;
      }

      id = R.id.btn_addCameraPhoto2;
      MaterialButton btnAddCameraPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCameraPhoto2 == null) {
        break missingId;
      }

      id = R.id.btn_addGalleryPhoto;
      MaterialButton btnAddGalleryPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAddGalleryPhoto == null) {
        break missingId;
      }

      id = R.id.btn_addGalleryPhoto2;
      MaterialButton btnAddGalleryPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (btnAddGalleryPhoto2 == null) {
        break missingId;
      }

      id = R.id.iv_editImages;
      ImageView ivEditImages = ViewBindings.findChildViewById(rootView, id);
      if (ivEditImages == null) {
        break missingId;
      }

      id = R.id.ll_builtImagesSection;
      LinearLayout llBuiltImagesSection = ViewBindings.findChildViewById(rootView, id);
      if (llBuiltImagesSection == null) {
        break missingId;
      }

      id = R.id.ll_photosSection;
      LinearLayout llPhotosSection = ViewBindings.findChildViewById(rootView, id);
      if (llPhotosSection == null) {
        break missingId;
      }

      id = R.id.ll_replacedImages;
      LinearLayout llReplacedImages = ViewBindings.findChildViewById(rootView, id);
      if (llReplacedImages == null) {
        break missingId;
      }

      // The three RecyclerViews are bound as bare views; nothing in this binding sets their
      // adapters or layout managers.
      id = R.id.rv_innerImages;
      RecyclerView rvInnerImages = ViewBindings.findChildViewById(rootView, id);
      if (rvInnerImages == null) {
        break missingId;
      }

      id = R.id.rv_photos;
      RecyclerView rvPhotos = ViewBindings.findChildViewById(rootView, id);
      if (rvPhotos == null) {
        break missingId;
      }

      id = R.id.rv_replacedImages;
      RecyclerView rvReplacedImages = ViewBindings.findChildViewById(rootView, id);
      if (rvReplacedImages == null) {
        break missingId;
      }

      id = R.id.tv_noImages;
      TextView tvNoImages = ViewBindings.findChildViewById(rootView, id);
      if (tvNoImages == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order, since several share a type and a
      // swap would still compile.
      return new PartialImagesBinding((LinearLayout) rootView, btnAddCameraPhoto,
          btnAddCameraPhoto2, btnAddGalleryPhoto, btnAddGalleryPhoto2, ivEditImages,
          llBuiltImagesSection, llPhotosSection, llReplacedImages, rvInnerImages, rvPhotos,
          rvReplacedImages, tvNoImages);
    }
    // Reached only by a break, so id is the last lookup attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
