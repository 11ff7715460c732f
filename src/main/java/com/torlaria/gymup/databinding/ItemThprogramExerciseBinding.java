/*
 * Holds typed references to the views of the item_thprogram_exercise layout: a LinearLayout root
 * containing two LinearLayout sections plus rest and sets-type text. inflate creates the tree and
 * delegates to bind, which resolves the four children by ID before constructing the holder. If any
 * child is absent, bind throws instead of returning a partly filled object, so every field of a
 * returned instance is set.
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

public final class ItemThprogramExerciseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llImagesSection;

  @NonNull
  public final LinearLayout llNamesSection;

  @NonNull
  public final TextView tvRest;

  @NonNull
  public final TextView tvSetsType;

  /**
   * Private, so instances come only from bind, which passes non-null views for every parameter.
   */
  private ItemThprogramExerciseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llImagesSection, @NonNull LinearLayout llNamesSection,
      @NonNull TextView tvRest, @NonNull TextView tvSetsType) {
    this.rootView = rootView;
    this.llImagesSection = llImagesSection;
    this.llNamesSection = llNamesSection;
    this.tvRest = tvRest;
    this.tvSetsType = tvSetsType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThprogramExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThprogramExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; attaching is done separately below so the returned root is the
    // inflated view itself.
    View root = inflater.inflate(R.layout.item_thprogram_exercise, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThprogramExerciseBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // Lookups run in this fixed order, so if both section layouts are absent the message names
      // ll_imagesSection only.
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

      // A root of any other type than LinearLayout fails this cast with ClassCastException.
      return new ItemThprogramExerciseBinding((LinearLayout) rootView, llImagesSection,
          llNamesSection, tvRest, tvSetsType);
    }
    // The exception carries the full resource name of the failing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
