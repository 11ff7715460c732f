/*
 * Binds the dialog_calories layout to a checkbox, an edit field and the TextInputLayout around it,
 * under a LinearLayout root, so a dialog can read and set calorie input through typed fields.
 * inflate hands the inflated tree to bind. bind checks the three ids in turn and either builds the
 * binding or throws, naming the first absent one.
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

public final class DialogCaloriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbCalcAvgPulse;

  @NonNull
  public final EditText etCalories;

  @NonNull
  public final TextInputLayout tilCalories;

  private DialogCaloriesBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbCalcAvgPulse,
      @NonNull EditText etCalories, @NonNull TextInputLayout tilCalories) {
    this.rootView = rootView;
    this.cbCalcAvgPulse = cbCalcAvgPulse;
    this.etCalories = etCalories;
    this.tilCalories = tilCalories;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCaloriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is returned unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCaloriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_calories, parent, false);
    // A true value needs a non-null parent. addView runs before bind, so if bind throws, the root
    // is already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCaloriesBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view so its id can be reported.
    int id;
    missingId: {
      id = R.id.cb_calcAvgPulse;
      CheckBox cbCalcAvgPulse = ViewBindings.findChildViewById(rootView, id);
      if (cbCalcAvgPulse == null) {
        break missingId;
      }

      id = R.id.et_calories;
      EditText etCalories = ViewBindings.findChildViewById(rootView, id);
      if (etCalories == null) {
        break missingId;
      }

      id = R.id.til_calories;
      TextInputLayout tilCalories = ViewBindings.findChildViewById(rootView, id);
      if (tilCalories == null) {
        break missingId;
      }

      // The root is cast only after the lookups, so a missing child is reported before a wrong
      // root type could be.
      return new DialogCaloriesBinding((LinearLayout) rootView, cbCalcAvgPulse, etCalories,
          tilCalories);
    }
    // Yields the full name of the first missing id, for example
    // "com.torlaria.gymup:id/cb_calcAvgPulse" when the checkbox is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
