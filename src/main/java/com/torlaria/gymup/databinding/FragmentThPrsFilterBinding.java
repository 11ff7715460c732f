/*
 * Inflates fragment_th_prs_filter and exposes its apply button, five chip groups and a ScrollView,
 * all children of a FrameLayout root. bind resolves the seven views by id in a fixed order and
 * breaks out at the first one not found, so the exception names the earliest missing id. The
 * holder is built only after every lookup succeeds, and its public final fields keep those
 * references unchanged afterwards.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

public final class FragmentThPrsFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnApply;

  @NonNull
  public final ChipGroup cgFrequency;

  @NonNull
  public final ChipGroup cgGender;

  @NonNull
  public final ChipGroup cgGoals;

  @NonNull
  public final ChipGroup cgLevel;

  @NonNull
  public final ChipGroup cgPlace;

  /**
   * Looked up by id below the root like the chip groups, not taken from the root view.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  /**
   * Private and called only from bind, with arguments in lookup order, so each one has already
   * been checked for null.
   */
  private FragmentThPrsFilterBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnApply, @NonNull ChipGroup cgFrequency,
      @NonNull ChipGroup cgGender, @NonNull ChipGroup cgGoals, @NonNull ChipGroup cgLevel,
      @NonNull ChipGroup cgPlace, @NonNull ScrollView stubIdForScrollAutoSaving) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.cgFrequency = cgFrequency;
    this.cgGender = cgGender;
    this.cgGoals = cgGoals;
    this.cgLevel = cgLevel;
    this.cgPlace = cgPlace;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThPrsFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThPrsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives layout params from that parent; the
    // addView below attaches, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_th_prs_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThPrsFilterBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Order matters for the error only: with both the button and a chip group missing, btn_apply
      // is the id reported.
      id = R.id.btn_apply;
      MaterialButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.cg_frequency;
      ChipGroup cgFrequency = ViewBindings.findChildViewById(rootView, id);
      if (cgFrequency == null) {
        break missingId;
      }

      id = R.id.cg_gender;
      ChipGroup cgGender = ViewBindings.findChildViewById(rootView, id);
      if (cgGender == null) {
        break missingId;
      }

      id = R.id.cg_goals;
      ChipGroup cgGoals = ViewBindings.findChildViewById(rootView, id);
      if (cgGoals == null) {
        break missingId;
      }

      id = R.id.cg_level;
      ChipGroup cgLevel = ViewBindings.findChildViewById(rootView, id);
      if (cgLevel == null) {
        break missingId;
      }

      id = R.id.cg_place;
      ChipGroup cgPlace = ViewBindings.findChildViewById(rootView, id);
      if (cgPlace == null) {
        break missingId;
      }

      // The final lookup; missing only this ScrollView still fails the whole bind even though
      // every chip group was found.
      id = R.id.stubIdForScrollAutoSaving;
      ScrollView stubIdForScrollAutoSaving = ViewBindings.findChildViewById(rootView, id);
      if (stubIdForScrollAutoSaving == null) {
        break missingId;
      }

      // Reached once all seven lookups return views; the cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new FragmentThPrsFilterBinding((FrameLayout) rootView, btnApply, cgFrequency, cgGender,
          cgGoals, cgLevel, cgPlace, stubIdForScrollAutoSaving);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
