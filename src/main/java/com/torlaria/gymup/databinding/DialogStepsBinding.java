/*
 * Wraps the dialog_steps layout so callers reach its six EditText inputs and four LinearLayout
 * sections through typed final fields. Either inflate overload builds the view tree and hands it
 * to bind. bind resolves every child by id and constructs the instance, and it can also be called
 * on a tree inflated elsewhere. Once built, the fields never change, and getRoot returns the
 * LinearLayout at the top of the tree.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class DialogStepsBinding implements ViewBinding {
  /**
   * Top of the inflated tree; bind casts the view it receives to LinearLayout, so a root of any
   * other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etDistance;

  @NonNull
  public final EditText etDistanceMi;

  @NonNull
  public final EditText etReps;

  @NonNull
  public final EditText etTime;

  @NonNull
  public final EditText etWeight;

  @NonNull
  public final EditText etWeightLb;

  @NonNull
  public final LinearLayout llDistanceSection;

  @NonNull
  public final LinearLayout llRepsSection;

  @NonNull
  public final LinearLayout llTimeSection;

  @NonNull
  public final LinearLayout llWeightSection;

  /**
   * Private so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private DialogStepsBinding(@NonNull LinearLayout rootView, @NonNull EditText etDistance,
      @NonNull EditText etDistanceMi, @NonNull EditText etReps, @NonNull EditText etTime,
      @NonNull EditText etWeight, @NonNull EditText etWeightLb,
      @NonNull LinearLayout llDistanceSection, @NonNull LinearLayout llRepsSection,
      @NonNull LinearLayout llTimeSection, @NonNull LinearLayout llWeightSection) {
    this.rootView = rootView;
    this.etDistance = etDistance;
    this.etDistanceMi = etDistanceMi;
    this.etReps = etReps;
    this.etTime = etTime;
    this.etWeight = etWeight;
    this.etWeightLb = etWeightLb;
    this.llDistanceSection = llDistanceSection;
    this.llRepsSection = llRepsSection;
    this.llTimeSection = llTimeSection;
    this.llWeightSection = llWeightSection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStepsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout params are not resolved against any container and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is this layout's own root, which
    // bind needs. A non-null parent only supplies layout params, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.dialog_steps, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStepsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first view not
    // found. Lookups run in field order, so with etReps and etTime both missing the message names
    // etReps.
    missingId: {
      id = R.id.etDistance;
      EditText etDistance = ViewBindings.findChildViewById(rootView, id);
      if (etDistance == null) {
        break missingId;
      }

      id = R.id.etDistanceMi;
      EditText etDistanceMi = ViewBindings.findChildViewById(rootView, id);
      if (etDistanceMi == null) {
        break missingId;
      }

      id = R.id.etReps;
      EditText etReps = ViewBindings.findChildViewById(rootView, id);
      if (etReps == null) {
        break missingId;
      }

      id = R.id.etTime;
      EditText etTime = ViewBindings.findChildViewById(rootView, id);
      if (etTime == null) {
        break missingId;
      }

      id = R.id.etWeight;
      EditText etWeight = ViewBindings.findChildViewById(rootView, id);
      if (etWeight == null) {
        break missingId;
      }

      id = R.id.etWeightLb;
      EditText etWeightLb = ViewBindings.findChildViewById(rootView, id);
      if (etWeightLb == null) {
        break missingId;
      }

      id = R.id.ll_distanceSection;
      LinearLayout llDistanceSection = ViewBindings.findChildViewById(rootView, id);
      if (llDistanceSection == null) {
        break missingId;
      }

      id = R.id.ll_repsSection;
      LinearLayout llRepsSection = ViewBindings.findChildViewById(rootView, id);
      if (llRepsSection == null) {
        break missingId;
      }

      id = R.id.ll_timeSection;
      LinearLayout llTimeSection = ViewBindings.findChildViewById(rootView, id);
      if (llTimeSection == null) {
        break missingId;
      }

      id = R.id.ll_weightSection;
      LinearLayout llWeightSection = ViewBindings.findChildViewById(rootView, id);
      if (llWeightSection == null) {
        break missingId;
      }

      return new DialogStepsBinding((LinearLayout) rootView, etDistance, etDistanceMi, etReps,
          etTime, etWeight, etWeightLb, llDistanceSection, llRepsSection, llTimeSection,
          llWeightSection);
    }
    // getResourceName turns the numeric id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
