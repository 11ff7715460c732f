/*
 * Binds the item_exercise layout: a LinearLayout root with a drag handle image, two nested
 * LinearLayout sections and four TextViews. Both inflate overloads end in bind, which resolves the
 * seven children in a fixed order and stores them in final public fields. Code that later fills
 * the two sections adds views to the held containers and does not look them up again.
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

public final class ItemExerciseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDrag;

  /**
   * Both section fields are typed LinearLayout. If the view with that ID has another class, the
   * assignment in bind fails with a ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final LinearLayout llImagesSection;

  @NonNull
  public final LinearLayout llNamesSection;

  @NonNull
  public final TextView tvRest;

  @NonNull
  public final TextView tvSetsType;

  @NonNull
  public final TextView tvSupersetHint;

  @NonNull
  public final TextView tvSupersetStrategy;

  private ItemExerciseBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDrag,
      @NonNull LinearLayout llImagesSection, @NonNull LinearLayout llNamesSection,
      @NonNull TextView tvRest, @NonNull TextView tvSetsType, @NonNull TextView tvSupersetHint,
      @NonNull TextView tvSupersetStrategy) {
    this.rootView = rootView;
    this.ivDrag = ivDrag;
    this.llImagesSection = llImagesSection;
    this.llNamesSection = llNamesSection;
    this.tvRest = tvRest;
    this.tvSetsType = tvSetsType;
    this.tvSupersetHint = tvSupersetHint;
    this.tvSupersetStrategy = tvSupersetStrategy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload uses no parent, so the result comes back unattached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout params here, because attachment is left to the addView
    // below. A true flag with a null parent throws at that addView call.
    View root = inflater.inflate(R.layout.item_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExerciseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in declaration order and the first null breaks out of the block with id
    // still set to that view's ID. For example, if tv_rest and tv_setsType are both absent, only
    // tv_rest is reported.
    missingId: {
      id = R.id.iv_drag;
      ImageView ivDrag = ViewBindings.findChildViewById(rootView, id);
      if (ivDrag == null) {
        break missingId;
      }

      id = R.id.ll_imagesSection;
      LinearLayout llImagesSection = ViewBindings.findChildViewById(rootView, id);
      if (llImagesSection == null) {
        break missingId;
      }

      id = R.id.ll_namesSection;
      LinearLayout llNamesSection = ViewBindings.findChildViewById(rootView, id);
      if (llNamesSection == null) {
        break missingId;
      }

      id = R.id.tv_rest;
      TextView tvRest = ViewBindings.findChildViewById(rootView, id);
      if (tvRest == null) {
        break missingId;
      }

      id = R.id.tv_setsType;
      TextView tvSetsType = ViewBindings.findChildViewById(rootView, id);
      if (tvSetsType == null) {
        break missingId;
      }

      id = R.id.tv_supersetHint;
      TextView tvSupersetHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSupersetHint == null) {
        break missingId;
      }

      id = R.id.tv_supersetStrategy;
      TextView tvSupersetStrategy = ViewBindings.findChildViewById(rootView, id);
      if (tvSupersetStrategy == null) {
        break missingId;
      }

      // The constructor is reached only when all seven lookups succeed. The cast requires the
      // inflated root to be a LinearLayout.
      return new ItemExerciseBinding((LinearLayout) rootView, ivDrag, llImagesSection,
          llNamesSection, tvRest, tvSetsType, tvSupersetHint, tvSupersetStrategy);
    }
    // The exception message carries the resource name for id, not the raw integer, so the missing
    // view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
