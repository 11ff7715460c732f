/*
 * Binds item_day_exercise: a LinearLayout root holding two LinearLayout sections and three
 * TextViews. Callers reach bind either directly or through inflate. bind checks the five ids in
 * order and returns a binding only if every one resolves; otherwise it throws with the resource
 * name of the first missing id.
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

public final class ItemDayExerciseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llImagesSection;

  @NonNull
  public final LinearLayout llNamesSection;

  @NonNull
  public final TextView tvDayName;

  @NonNull
  public final TextView tvRest;

  @NonNull
  public final TextView tvSetsType;

  /**
   * Stores the references as given; no lookup or check happens here, since bind has already done
   * both.
   */
  private ItemDayExerciseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llImagesSection, @NonNull LinearLayout llNamesSection,
      @NonNull TextView tvDayName, @NonNull TextView tvRest, @NonNull TextView tvSetsType) {
    this.rootView = rootView;
    this.llImagesSection = llImagesSection;
    this.llNamesSection = llNamesSection;
    this.tvDayName = tvDayName;
    this.tvRest = tvRest;
    this.tvSetsType = tvSetsType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received as rootView, so getRoot and the fields belong to
    // one view tree.
    return rootView;
  }

  @NonNull
  public static ItemDayExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, which leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToRoot stays false so that inflate
    // returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.item_day_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayExerciseBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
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

      id = R.id.tv_dayName;
      TextView tvDayName = ViewBindings.findChildViewById(rootView, id);
      if (tvDayName == null) {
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

      // Casting rootView to LinearLayout throws ClassCastException for a root of another type,
      // even after all five lookups have succeeded.
      return new ItemDayExerciseBinding((LinearLayout) rootView, llImagesSection, llNamesSection,
          tvDayName, tvRest, tvSetsType);
    }
    // Example: a root lacking tv_rest passes ll_imagesSection, ll_namesSection and tv_dayName,
    // then breaks at tv_rest, and tv_setsType is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
