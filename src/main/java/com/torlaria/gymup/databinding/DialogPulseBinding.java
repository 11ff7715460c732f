/*
 * Binds the dialog_pulse layout to a CheckBox, an EditText and a TextInputLayout under a
 * LinearLayout root. Either inflate overload inflates the layout and passes the root to bind. bind
 * checks each id in order and returns a fully populated binding or throws on the first absent
 * view. All fields are final, so a binding always refers to the views it was built with.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogPulseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbCalcCalories;

  @NonNull
  public final EditText etAvgPulse;

  @NonNull
  public final TextInputLayout tilAvgPulse;

  /**
   * Only bind calls this, after confirming that all three views exist.
   */
  private DialogPulseBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbCalcCalories,
      @NonNull EditText etAvgPulse, @NonNull TextInputLayout tilAvgPulse) {
    this.rootView = rootView;
    this.cbCalcCalories = cbCalcCalories;
    this.etAvgPulse = etAvgPulse;
    this.tilAvgPulse = tilAvgPulse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPulseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPulseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. The view is added to it below when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_pulse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPulseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Order of checks: cb_calcCalories, then et_avgPulse, then til_avgPulse. A layout lacking
      // the CheckBox fails on it even if the other two are also missing.
      id = R.id.cb_calcCalories;
      CheckBox cbCalcCalories = ViewBindings.findChildViewById(rootView, id);
      if (cbCalcCalories == null) {
        break missingId;
      }

      // etAvgPulse and tilAvgPulse are found separately by their own ids, each directly under
      // rootView.
      id = R.id.et_avgPulse;
      EditText etAvgPulse = ViewBindings.findChildViewById(rootView, id);
      if (etAvgPulse == null) {
        break missingId;
      }

      id = R.id.til_avgPulse;
      TextInputLayout tilAvgPulse = ViewBindings.findChildViewById(rootView, id);
      if (tilAvgPulse == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DialogPulseBinding((LinearLayout) rootView, cbCalcCalories, etAvgPulse,
          tilAvgPulse);
    }
    // Turns the numeric id into its resource name, so the exception text identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
