/*
 * Binds R.layout.partial_sets_filter: a LinearLayout holding one MaterialButton, five CheckBoxes,
 * three RadioButtons, a nested LinearLayout and three TextViews, thirteen required views in all.
 * Callers get the binding from inflate, which always delegates to bind, or by calling bind on a
 * tree they already hold. bind searches for each id in turn and builds the binding only once all
 * thirteen are present. A missing id aborts with an exception naming it, so a binding never
 * carries a null field.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for R.layout.partial_sets_filter, the landmark filter under the set table of an exercise in a workout.
 */
public final class PartialSetsFilterBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; typed LinearLayout because bind casts the passed root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAutoSearch;

  @NonNull
  public final CheckBox cbCheckStrategy;

  @NonNull
  public final CheckBox cbCheckVisualLabel;

  @NonNull
  public final CheckBox cbIsCheckMeasures;

  @NonNull
  public final CheckBox cbIsCheckProgramDay;

  @NonNull
  public final CheckBox cbIsHideWarmingUp;

  @NonNull
  public final LinearLayout llFilterParamsSection;

  /**
   * The three RadioButtons are exposed as separate fields, and nothing in this class groups them,
   * so whether checking one clears the others depends on the RadioGroup arrangement in the layout.
   */
  @NonNull
  public final RadioButton rbCurrent;

  @NonNull
  public final RadioButton rbPlanned;

  @NonNull
  public final RadioButton rbPrevious;

  @NonNull
  public final TextView tvAutoSearchTitle;

  @NonNull
  public final TextView tvFilterTitle;

  @NonNull
  public final TextView tvUnderSetsRemark;

  /**
   * Fourteen parameters, several of the same type (five CheckBox, three RadioButton, three
   * TextView). The order must match the call in bind, because a swap of same-typed arguments
   * compiles silently.
   */
  private PartialSetsFilterBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAutoSearch, @NonNull CheckBox cbCheckStrategy, @NonNull CheckBox cbCheckVisualLabel, @NonNull CheckBox cbIsCheckMeasures, @NonNull CheckBox cbIsCheckProgramDay, @NonNull CheckBox cbIsHideWarmingUp, @NonNull LinearLayout llFilterParamsSection, @NonNull RadioButton rbCurrent, @NonNull RadioButton rbPlanned, @NonNull RadioButton rbPrevious, @NonNull TextView tvAutoSearchTitle, @NonNull TextView tvFilterTitle, @NonNull TextView tvUnderSetsRemark) {
    this.rootView = rootView;
    this.btnAutoSearch = btnAutoSearch;
    this.cbCheckStrategy = cbCheckStrategy;
    this.cbCheckVisualLabel = cbCheckVisualLabel;
    this.cbIsCheckMeasures = cbIsCheckMeasures;
    this.cbIsCheckProgramDay = cbIsCheckProgramDay;
    this.cbIsHideWarmingUp = cbIsHideWarmingUp;
    this.llFilterParamsSection = llFilterParamsSection;
    this.rbCurrent = rbCurrent;
    this.rbPlanned = rbPlanned;
    this.rbPrevious = rbPrevious;
    this.tvAutoSearchTitle = tvAutoSearchTitle;
    this.tvFilterTitle = tvFilterTitle;
    this.tvUnderSetsRemark = tvUnderSetsRemark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialSetsFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialSetsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is the layout's own LinearLayout. With attachToParent
    // true, the explicit addView needs a non-null parent, which then holds the view as a child.
    View root = inflater.inflate(R.layout.partial_sets_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a LinearLayout root, and ViewBindings.findChildViewById searches only its
   * descendants. The cast happens last, after all lookups, so a root of the wrong type passes
   * every null check and then throws ClassCastException.
   */
  @NonNull
  public static PartialSetsFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_autoSearch;
      MaterialButton btnAutoSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoSearch == null) {
        break missingId;
      }

      id = R.id.cb_checkStrategy;
      CheckBox cbCheckStrategy = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckStrategy == null) {
        break missingId;
      }

      id = R.id.cb_checkVisualLabel;
      CheckBox cbCheckVisualLabel = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckVisualLabel == null) {
        break missingId;
      }

      id = R.id.cb_isCheckMeasures;
      CheckBox cbIsCheckMeasures = ViewBindings.findChildViewById(rootView, id);
      if (cbIsCheckMeasures == null) {
        break missingId;
      }

      id = R.id.cb_isCheckProgramDay;
      CheckBox cbIsCheckProgramDay = ViewBindings.findChildViewById(rootView, id);
      if (cbIsCheckProgramDay == null) {
        break missingId;
      }

      id = R.id.cb_isHideWarmingUp;
      CheckBox cbIsHideWarmingUp = ViewBindings.findChildViewById(rootView, id);
      if (cbIsHideWarmingUp == null) {
        break missingId;
      }

      // ll_filterParamsSection is itself a container, but every lookup starts from the root and
      // reaches any depth, so views nested inside it are still found by their own ids.
      id = R.id.ll_filterParamsSection;
      LinearLayout llFilterParamsSection = ViewBindings.findChildViewById(rootView, id);
      if (llFilterParamsSection == null) {
        break missingId;
      }

      id = R.id.rb_current;
      RadioButton rbCurrent = ViewBindings.findChildViewById(rootView, id);
      if (rbCurrent == null) {
        break missingId;
      }

      id = R.id.rb_planned;
      RadioButton rbPlanned = ViewBindings.findChildViewById(rootView, id);
      if (rbPlanned == null) {
        break missingId;
      }

      id = R.id.rb_previous;
      RadioButton rbPrevious = ViewBindings.findChildViewById(rootView, id);
      if (rbPrevious == null) {
        break missingId;
      }

      id = R.id.tv_autoSearchTitle;
      TextView tvAutoSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSearchTitle == null) {
        break missingId;
      }

      id = R.id.tv_filterTitle;
      TextView tvFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterTitle == null) {
        break missingId;
      }

      id = R.id.tv_underSetsRemark;
      TextView tvUnderSetsRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvUnderSetsRemark == null) {
        break missingId;
      }

      return new PartialSetsFilterBinding((LinearLayout) rootView, btnAutoSearch, cbCheckStrategy, cbCheckVisualLabel, cbIsCheckMeasures, cbIsCheckProgramDay, cbIsHideWarmingUp, llFilterParamsSection, rbCurrent, rbPlanned, rbPrevious, tvAutoSearchTitle, tvFilterTitle, tvUnderSetsRemark);
    }
    // Example: with cb_isCheckMeasures missing, the button and the first two check boxes are
    // found, id holds R.id.cb_isCheckMeasures, and the error names id/cb_isCheckMeasures; the nine
    // later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
