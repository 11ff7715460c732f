/*
 * Inflates fragment_th_exs_filter and exposes its apply button, seven chip groups, four single
 * chips and a ScrollView, all under a FrameLayout root. bind resolves the thirteen children one by
 * one in declaration order and stops at the first miss, so the error always names the earliest
 * missing id in that order. Only when every lookup returns a view is the holder constructed, and
 * its public fields are final, so callers read a fixed set of references for the lifetime of the
 * inflated view.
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
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class FragmentThExsFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnApply;

  @NonNull
  public final ChipGroup cgEquipment;

  @NonNull
  public final ChipGroup cgForce;

  @NonNull
  public final ChipGroup cgLevel;

  @NonNull
  public final ChipGroup cgMain;

  @NonNull
  public final ChipGroup cgMainMuscleWorked;

  @NonNull
  public final ChipGroup cgMechanicsType;

  @NonNull
  public final ChipGroup cgType;

  @NonNull
  public final Chip chAddedByUser;

  @NonNull
  public final Chip chFavorite;

  @NonNull
  public final Chip chKnown;

  @NonNull
  public final Chip chPopular;

  /**
   * Found by id like the other children; it is a descendant of the FrameLayout root, not the root
   * itself.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  /**
   * Parameters follow the same order as the lookups in bind; the constructor is private, so bind
   * is the only way to get an instance and every argument has already been checked for null.
   */
  private FragmentThExsFilterBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnApply, @NonNull ChipGroup cgEquipment, @NonNull ChipGroup cgForce,
      @NonNull ChipGroup cgLevel, @NonNull ChipGroup cgMain,
      @NonNull ChipGroup cgMainMuscleWorked, @NonNull ChipGroup cgMechanicsType,
      @NonNull ChipGroup cgType, @NonNull Chip chAddedByUser, @NonNull Chip chFavorite,
      @NonNull Chip chKnown, @NonNull Chip chPopular, @NonNull ScrollView stubIdForScrollAutoSaving) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.cgEquipment = cgEquipment;
    this.cgForce = cgForce;
    this.cgLevel = cgLevel;
    this.cgMain = cgMain;
    this.cgMainMuscleWorked = cgMainMuscleWorked;
    this.cgMechanicsType = cgMechanicsType;
    this.cgType = cgType;
    this.chAddedByUser = chAddedByUser;
    this.chFavorite = chFavorite;
    this.chKnown = chKnown;
    this.chPopular = chPopular;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThExsFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThExsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the addView below does the attaching, and a true
    // attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_th_exs_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThExsFilterBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // If several ids are absent, btn_apply is reported before any chip group, and the chip
      // groups before the chips, because each check breaks out as soon as one view is null.
      id = R.id.btn_apply;
      MaterialButton btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.cg_equipment;
      ChipGroup cgEquipment = ViewBindings.findChildViewById(rootView, id);
      if (cgEquipment == null) {
        break missingId;
      }

      id = R.id.cg_force;
      ChipGroup cgForce = ViewBindings.findChildViewById(rootView, id);
      if (cgForce == null) {
        break missingId;
      }

      id = R.id.cg_level;
      ChipGroup cgLevel = ViewBindings.findChildViewById(rootView, id);
      if (cgLevel == null) {
        break missingId;
      }

      id = R.id.cg_main;
      ChipGroup cgMain = ViewBindings.findChildViewById(rootView, id);
      if (cgMain == null) {
        break missingId;
      }

      id = R.id.cg_mainMuscleWorked;
      ChipGroup cgMainMuscleWorked = ViewBindings.findChildViewById(rootView, id);
      if (cgMainMuscleWorked == null) {
        break missingId;
      }

      id = R.id.cg_mechanicsType;
      ChipGroup cgMechanicsType = ViewBindings.findChildViewById(rootView, id);
      if (cgMechanicsType == null) {
        break missingId;
      }

      id = R.id.cg_type;
      ChipGroup cgType = ViewBindings.findChildViewById(rootView, id);
      if (cgType == null) {
        break missingId;
      }

      // findChildViewById searches every level below the root, so these chips are found however
      // deeply they are nested in the layout.
      id = R.id.ch_addedByUser;
      Chip chAddedByUser = ViewBindings.findChildViewById(rootView, id);
      if (chAddedByUser == null) {
        break missingId;
      }

      id = R.id.ch_favorite;
      Chip chFavorite = ViewBindings.findChildViewById(rootView, id);
      if (chFavorite == null) {
        break missingId;
      }

      id = R.id.ch_known;
      Chip chKnown = ViewBindings.findChildViewById(rootView, id);
      if (chKnown == null) {
        break missingId;
      }

      id = R.id.ch_popular;
      Chip chPopular = ViewBindings.findChildViewById(rootView, id);
      if (chPopular == null) {
        break missingId;
      }

      // The last lookup; a layout without this ScrollView fails here even when every chip and
      // group was present.
      id = R.id.stubIdForScrollAutoSaving;
      ScrollView stubIdForScrollAutoSaving = ViewBindings.findChildViewById(rootView, id);
      if (stubIdForScrollAutoSaving == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; another root type throws
      // ClassCastException after all lookups passed.
      return new FragmentThExsFilterBinding((FrameLayout) rootView, btnApply, cgEquipment, cgForce,
          cgLevel, cgMain, cgMainMuscleWorked, cgMechanicsType, cgType, chAddedByUser, chFavorite,
          chKnown, chPopular, stubIdForScrollAutoSaving);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
