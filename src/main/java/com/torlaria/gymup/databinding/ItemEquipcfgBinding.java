/*
 * Gives typed access to the item_equipcfg layout, a LinearLayout root holding one ImageView and
 * four TextViews. Callers either inflate the layout through inflate, which always ends in bind, or
 * pass an already inflated view straight to bind. bind looks up every child once, so later code
 * reads the public fields instead of searching the tree again.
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

public final class ItemEquipcfgBinding implements ViewBinding {
  /**
   * This is the view getRoot returns; bind casts the passed view to LinearLayout, so any other
   * root type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvLastUseDate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUsedThisCfg;

  private ItemEquipcfgBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPhoto,
      @NonNull TextView tvDescription, @NonNull TextView tvLastUseDate, @NonNull TextView tvTitle,
      @NonNull TextView tvUsedThisCfg) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.tvDescription = tvDescription;
    this.tvLastUseDate = tvLastUseDate;
    this.tvTitle = tvTitle;
    this.tvUsedThisCfg = tvUsedThisCfg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEquipcfgBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root gets no layout params from a container and is not added to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEquipcfgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag passed to the inflater is always false, so the parent only supplies layout params.
    // Attaching happens through the explicit addView below. If attachToParent is true while parent
    // is null, that call throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_equipcfg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEquipcfgBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id pointing at the first
    // missing view. For example, if both tv_title and tv_usedThisCfg are absent, the message names
    // tv_title because the checks stop at the first null.
    missingId: {
      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_lastUseDate;
      TextView tvLastUseDate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUseDate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_usedThisCfg;
      TextView tvUsedThisCfg = ViewBindings.findChildViewById(rootView, id);
      if (tvUsedThisCfg == null) {
        break missingId;
      }

      return new ItemEquipcfgBinding((LinearLayout) rootView, ivPhoto, tvDescription, tvLastUseDate,
          tvTitle, tvUsedThisCfg);
    }
    // This line is reached only through a break. It turns the numeric ID into its resource name so
    // the exception shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
