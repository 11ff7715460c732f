/*
 * Binds the dialog_shift_workout layout to a CheckBox, an EditText and a TextInputLayout under a
 * LinearLayout root. The inflate overloads build the views and delegate to bind. bind looks up
 * each id in a fixed order and either returns a binding with all three fields set or throws for
 * the first missing one.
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

public final class DialogShiftWorkoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbAlsoNext;

  @NonNull
  public final EditText etDaysOffset;

  @NonNull
  public final TextInputLayout tilDaysOffset;

  /**
   * Private. bind calls it only once all three views are confirmed non-null, so every field is
   * guaranteed present.
   */
  private DialogShiftWorkoutBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbAlsoNext,
      @NonNull EditText etDaysOffset, @NonNull TextInputLayout tilDaysOffset) {
    this.rootView = rootView;
    this.cbAlsoNext = cbAlsoNext;
    this.etDaysOffset = etDaysOffset;
    this.tilDaysOffset = tilDaysOffset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShiftWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShiftWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout params at this step. The addView below needs it
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_shift_workout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShiftWorkoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // cb_alsoNext is checked first. So with cb_alsoNext and til_daysOffset both missing, only
      // cb_alsoNext appears in the message.
      id = R.id.cb_alsoNext;
      CheckBox cbAlsoNext = ViewBindings.findChildViewById(rootView, id);
      if (cbAlsoNext == null) {
        break missingId;
      }

      id = R.id.et_daysOffset;
      EditText etDaysOffset = ViewBindings.findChildViewById(rootView, id);
      if (etDaysOffset == null) {
        break missingId;
      }

      // etDaysOffset and tilDaysOffset are resolved independently by id under rootView, and both
      // must exist.
      id = R.id.til_daysOffset;
      TextInputLayout tilDaysOffset = ViewBindings.findChildViewById(rootView, id);
      if (tilDaysOffset == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails in this cast with ClassCastException, not with the
      // NullPointerException below.
      return new DialogShiftWorkoutBinding((LinearLayout) rootView, cbAlsoNext, etDaysOffset,
          tilDaysOffset);
    }
    // The numeric id is turned into its full resource name, so the thrown message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
