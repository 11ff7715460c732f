/*
 * Collects the seven ChipGroups and five standalone Chips of the fragment_thexercises_filter tree,
 * rooted at a ScrollView, into final fields. inflate builds the tree and hands it to bind. bind
 * looks up each id in a fixed order and either returns a fully populated instance or throws at the
 * first id it cannot find. The fields point into one inflated tree, so each new tree needs its own
 * bind call.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * Holds the views of fragment_thexercises_filter. All fields are non-null once bind returns.
 */
@SuppressWarnings("all")
public final class FragmentThexercisesFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Adding a view means adding a field, a constructor parameter, an assignment and a lookup in
   * bind, and keeping the positional argument order identical in the constructor call.
   */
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

  /**
   * The Chip fields are resolved directly from the root, not through a ChipGroup, and bind does
   * not check which group, if any, contains them.
   */
  @NonNull
  public final Chip chAddedByUser;

  @NonNull
  public final Chip chFavorite;

  @NonNull
  public final Chip chKnown;

  @NonNull
  public final Chip chPopular;

  @NonNull
  public final Chip chWithArchived;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every parameter.
   */
  private FragmentThexercisesFilterBinding(@NonNull ScrollView rootView,
      @NonNull ChipGroup cgEquipment,
      @NonNull ChipGroup cgForce,
      @NonNull ChipGroup cgLevel,
      @NonNull ChipGroup cgMain,
      @NonNull ChipGroup cgMainMuscleWorked,
      @NonNull ChipGroup cgMechanicsType,
      @NonNull ChipGroup cgType,
      @NonNull Chip chAddedByUser,
      @NonNull Chip chFavorite,
      @NonNull Chip chKnown,
      @NonNull Chip chPopular,
      @NonNull Chip chWithArchived) {
    this.rootView = rootView;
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
    this.chWithArchived = chWithArchived;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThexercisesFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the XML root have no container to be resolved
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThexercisesFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached and added by hand, so attachToParent true needs a non-null
    // parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_thexercises_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThexercisesFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Each step assigns id before searching, so breaking out leaves id naming the missing view.
    // Only the first missing one in this order is reported; for example, if both cg_force and
    // ch_known are absent, the message names cg_force.
    missingId: {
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

      id = R.id.ch_withArchived;
      Chip chWithArchived = ViewBindings.findChildViewById(rootView, id);
      if (chWithArchived == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a ScrollView.
      return new FragmentThexercisesFilterBinding((ScrollView) rootView, cgEquipment, cgForce, cgLevel, cgMain, cgMainMuscleWorked, cgMechanicsType, cgType, chAddedByUser, chFavorite, chKnown, chPopular, chWithArchived);
    }
    // getResourceName turns the int id into its package:type/name form for the message, and throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
