/*
 * Binds the fragment_thprograms_filter tree, a ScrollView holding five ChipGroups, to final
 * fields. bind resolves the groups in the order frequency, gender, goals, level, place, and
 * returns an instance only when all of them are found. inflate just builds the tree first.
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
import com.google.android.material.chip.ChipGroup;

/**
 * Holds the views of fragment_thprograms_filter. All fields are non-null once bind returns.
 */
@SuppressWarnings("all")
public final class FragmentThprogramsFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ChipGroup cgFrequency;

  @NonNull
  public final ChipGroup cgGender;

  @NonNull
  public final ChipGroup cgGoals;

  /**
   * cg_level is also looked up in FragmentThexercisesFilterBinding; here the search covers only
   * this root, so a group with the same id in another tree is never picked up.
   */
  @NonNull
  public final ChipGroup cgLevel;

  @NonNull
  public final ChipGroup cgPlace;

  /**
   * Private, so every instance comes from bind with all five groups already resolved.
   */
  private FragmentThprogramsFilterBinding(@NonNull ScrollView rootView,
      @NonNull ChipGroup cgFrequency,
      @NonNull ChipGroup cgGender,
      @NonNull ChipGroup cgGoals,
      @NonNull ChipGroup cgLevel,
      @NonNull ChipGroup cgPlace) {
    this.rootView = rootView;
    this.cgFrequency = cgFrequency;
    this.cgGender = cgGender;
    this.cgGoals = cgGoals;
    this.cgLevel = cgLevel;
    this.cgPlace = cgPlace;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThprogramsFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThprogramsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached and added by hand, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_thprograms_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThprogramsFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Leaving this block skips the return and reaches the throw, with id holding the first group
    // not found in the order above.
    missingId: {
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

      // The cast throws ClassCastException if the root is not a ScrollView, even when all five
      // groups exist.
      return new FragmentThprogramsFilterBinding((ScrollView) rootView, cgFrequency, cgGender, cgGoals, cgLevel, cgPlace);
    }
    // getResourceName converts the stored id into its full name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
