/*
 * Wraps the fragment_workout_ae view tree in one object holding thirty-six typed references: a
 * checkbox, two edit texts, six images, six linear layouts, seven radio buttons, one radio group
 * and thirteen text views. Either inflate call builds the tree and delegates to bind. bind walks
 * the ids in a fixed sequence, remembering the current id, and returns only when every view is
 * present. Every field is final and set once in the private constructor, so a layout change must
 * keep the XML ids, fields, constructor parameters and bind lookups in step.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Binding for R.layout.fragment_workout_ae (add or edit a workout); the root is a NestedScrollView.
 */
public final class FragmentWorkoutAeBinding implements ViewBinding {
  /**
   * bind casts the layout's root to this AndroidX type, so the root in the XML must be a
   * NestedScrollView or a subclass of it.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Like every field below, this is set once in the constructor and stays non-null for the life of
   * the instance. Holding the binding keeps the whole view tree reachable.
   */
  @NonNull
  public final CheckBox cbCopySets;

  /**
   * The two EditText fields are plain references; reading, parsing or validating their text is
   * left to callers.
   */
  @NonNull
  public final EditText etBodyWeight;

  @NonNull
  public final EditText etName;

  /**
   * Found under iv_clear as an ImageView; the generic lookup casts to the declared type, so an XML
   * widget outside ImageView's hierarchy fails at that assignment in bind.
   */
  @NonNull
  public final ImageView ivClear;

  /**
   * The tooltip images and show-info images are separate lookups, and nothing here ties an image
   * to the section it sits in.
   */
  @NonNull
  public final ImageView ivDataInputTypeTooltip;

  @NonNull
  public final ImageView ivProgramTooltip;

  @NonNull
  public final ImageView ivShowDayInfo;

  @NonNull
  public final ImageView ivShowProgramInfo;

  @NonNull
  public final ImageView ivVisualLabelTooltip;

  /**
   * bind only checks that these six LinearLayouts exist, not what they contain or whether they are
   * visible.
   */
  @NonNull
  public final LinearLayout llBodyWeightSection;

  @NonNull
  public final LinearLayout llContentSection;

  @NonNull
  public final LinearLayout llDay;

  @NonNull
  public final LinearLayout llDurationSection;

  @NonNull
  public final LinearLayout llProgram;

  @NonNull
  public final LinearLayout llProgramSection;

  /**
   * rbFillByProgram and rbFillByWorkout are found from the root rather than from rgFillBy, so bind
   * succeeds whichever parent they have in the XML.
   */
  @NonNull
  public final RadioButton rbFillByProgram;

  @NonNull
  public final RadioButton rbFillByWorkout;

  /**
   * rbInputting, rbPerforming and rbPlanning have no RadioGroup field here; any mutual exclusion
   * among them comes from the layout, not from this class.
   */
  @NonNull
  public final RadioButton rbInputting;

  /**
   * rbLandmark and rbNoLandmark are likewise independent references with no group field of their
   * own.
   */
  @NonNull
  public final RadioButton rbLandmark;

  @NonNull
  public final RadioButton rbNoLandmark;

  @NonNull
  public final RadioButton rbPerforming;

  @NonNull
  public final RadioButton rbPlanning;

  /**
   * The only RadioGroup exposed; its checked id can be compared with R.id values of the buttons
   * above.
   */
  @NonNull
  public final RadioGroup rgFillBy;

  /**
   * tvDate and tvTime are separate views, and this class holds no date or time value itself.
   */
  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDayComment;

  @NonNull
  public final TextView tvDayDescription;

  /**
   * Always present once bind succeeds, so callers change its visibility or text instead of testing
   * for null.
   */
  @NonNull
  public final TextView tvDayIsNotExistError;

  @NonNull
  public final TextView tvDayName;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvFillByTitle;

  @NonNull
  public final TextView tvProgramComment;

  @NonNull
  public final TextView tvProgramDescription;

  @NonNull
  public final TextView tvProgramName;

  @NonNull
  public final TextView tvRestTimeCalcMethod;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvVisualLabel;

  /**
   * The parameter order must match the call in bind exactly. Most parameters share a type, so
   * swapping two of the same type would compile and wire the wrong view into a field.
   */
  private FragmentWorkoutAeBinding(@NonNull NestedScrollView rootView, @NonNull CheckBox cbCopySets, @NonNull EditText etBodyWeight, @NonNull EditText etName, @NonNull ImageView ivClear, @NonNull ImageView ivDataInputTypeTooltip, @NonNull ImageView ivProgramTooltip, @NonNull ImageView ivShowDayInfo, @NonNull ImageView ivShowProgramInfo, @NonNull ImageView ivVisualLabelTooltip, @NonNull LinearLayout llBodyWeightSection, @NonNull LinearLayout llContentSection, @NonNull LinearLayout llDay, @NonNull LinearLayout llDurationSection, @NonNull LinearLayout llProgram, @NonNull LinearLayout llProgramSection, @NonNull RadioButton rbFillByProgram, @NonNull RadioButton rbFillByWorkout, @NonNull RadioButton rbInputting, @NonNull RadioButton rbLandmark, @NonNull RadioButton rbNoLandmark, @NonNull RadioButton rbPerforming, @NonNull RadioButton rbPlanning, @NonNull RadioGroup rgFillBy, @NonNull TextView tvDate, @NonNull TextView tvDayComment, @NonNull TextView tvDayDescription, @NonNull TextView tvDayIsNotExistError, @NonNull TextView tvDayName, @NonNull TextView tvDuration, @NonNull TextView tvFillByTitle, @NonNull TextView tvProgramComment, @NonNull TextView tvProgramDescription, @NonNull TextView tvProgramName, @NonNull TextView tvRestTimeCalcMethod, @NonNull TextView tvTime, @NonNull TextView tvVisualLabel) {
    this.rootView = rootView;
    this.cbCopySets = cbCopySets;
    this.etBodyWeight = etBodyWeight;
    this.etName = etName;
    this.ivClear = ivClear;
    this.ivDataInputTypeTooltip = ivDataInputTypeTooltip;
    this.ivProgramTooltip = ivProgramTooltip;
    this.ivShowDayInfo = ivShowDayInfo;
    this.ivShowProgramInfo = ivShowProgramInfo;
    this.ivVisualLabelTooltip = ivVisualLabelTooltip;
    this.llBodyWeightSection = llBodyWeightSection;
    this.llContentSection = llContentSection;
    this.llDay = llDay;
    this.llDurationSection = llDurationSection;
    this.llProgram = llProgram;
    this.llProgramSection = llProgramSection;
    this.rbFillByProgram = rbFillByProgram;
    this.rbFillByWorkout = rbFillByWorkout;
    this.rbInputting = rbInputting;
    this.rbLandmark = rbLandmark;
    this.rbNoLandmark = rbNoLandmark;
    this.rbPerforming = rbPerforming;
    this.rbPlanning = rbPlanning;
    this.rgFillBy = rgFillBy;
    this.tvDate = tvDate;
    this.tvDayComment = tvDayComment;
    this.tvDayDescription = tvDayDescription;
    this.tvDayIsNotExistError = tvDayIsNotExistError;
    this.tvDayName = tvDayName;
    this.tvDuration = tvDuration;
    this.tvFillByTitle = tvFillByTitle;
    this.tvProgramComment = tvProgramComment;
    this.tvProgramDescription = tvProgramDescription;
    this.tvProgramName = tvProgramName;
    this.tvRestTimeCalcMethod = tvRestTimeCalcMethod;
    this.tvTime = tvTime;
    this.tvVisualLabel = tvVisualLabel;
  }

  /**
   * Narrows ViewBinding.getRoot to NestedScrollView, so callers get the concrete type without a
   * cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkoutAeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root's layout_ attributes are not resolved; use the
    // three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkoutAeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached and added by hand, so attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_workout_ae, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkoutAeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value is still readable after a break.
    int id;
    // A break skips the return and falls through to the throw, and only the first missing id in
    // lookup order is reported; for example, if both et_name and tv_time are absent, the message
    // names et_name.
    missingId: {
      // Lookups run in alphabetical order of the id names; the order only decides which id is
      // reported when several are missing.
      id = R.id.cb_copySets;
      CheckBox cbCopySets = ViewBindings.findChildViewById(rootView, id);
      if (cbCopySets == null) {
        break missingId;
      }

      id = R.id.et_bodyWeight;
      EditText etBodyWeight = ViewBindings.findChildViewById(rootView, id);
      if (etBodyWeight == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_dataInputTypeTooltip;
      ImageView ivDataInputTypeTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivDataInputTypeTooltip == null) {
        break missingId;
      }

      id = R.id.iv_programTooltip;
      ImageView ivProgramTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivProgramTooltip == null) {
        break missingId;
      }

      id = R.id.iv_showDayInfo;
      ImageView ivShowDayInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivShowDayInfo == null) {
        break missingId;
      }

      id = R.id.iv_showProgramInfo;
      ImageView ivShowProgramInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivShowProgramInfo == null) {
        break missingId;
      }

      id = R.id.iv_visualLabelTooltip;
      ImageView ivVisualLabelTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivVisualLabelTooltip == null) {
        break missingId;
      }

      id = R.id.ll_bodyWeightSection;
      LinearLayout llBodyWeightSection = ViewBindings.findChildViewById(rootView, id);
      if (llBodyWeightSection == null) {
        break missingId;
      }

      id = R.id.ll_contentSection;
      LinearLayout llContentSection = ViewBindings.findChildViewById(rootView, id);
      if (llContentSection == null) {
        break missingId;
      }

      id = R.id.ll_day;
      LinearLayout llDay = ViewBindings.findChildViewById(rootView, id);
      if (llDay == null) {
        break missingId;
      }

      id = R.id.ll_durationSection;
      LinearLayout llDurationSection = ViewBindings.findChildViewById(rootView, id);
      if (llDurationSection == null) {
        break missingId;
      }

      id = R.id.ll_program;
      LinearLayout llProgram = ViewBindings.findChildViewById(rootView, id);
      if (llProgram == null) {
        break missingId;
      }

      id = R.id.ll_programSection;
      LinearLayout llProgramSection = ViewBindings.findChildViewById(rootView, id);
      if (llProgramSection == null) {
        break missingId;
      }

      // findChildViewById searches every view below the root, so these buttons resolve even when
      // they are nested inside rgFillBy, which is looked up later.
      id = R.id.rb_fillByProgram;
      RadioButton rbFillByProgram = ViewBindings.findChildViewById(rootView, id);
      if (rbFillByProgram == null) {
        break missingId;
      }

      id = R.id.rb_fillByWorkout;
      RadioButton rbFillByWorkout = ViewBindings.findChildViewById(rootView, id);
      if (rbFillByWorkout == null) {
        break missingId;
      }

      // Each button lookup is independent; a missing one stops bind here even if its siblings
      // exist.
      id = R.id.rb_inputting;
      RadioButton rbInputting = ViewBindings.findChildViewById(rootView, id);
      if (rbInputting == null) {
        break missingId;
      }

      id = R.id.rb_landmark;
      RadioButton rbLandmark = ViewBindings.findChildViewById(rootView, id);
      if (rbLandmark == null) {
        break missingId;
      }

      id = R.id.rb_noLandmark;
      RadioButton rbNoLandmark = ViewBindings.findChildViewById(rootView, id);
      if (rbNoLandmark == null) {
        break missingId;
      }

      id = R.id.rb_performing;
      RadioButton rbPerforming = ViewBindings.findChildViewById(rootView, id);
      if (rbPerforming == null) {
        break missingId;
      }

      id = R.id.rb_planning;
      RadioButton rbPlanning = ViewBindings.findChildViewById(rootView, id);
      if (rbPlanning == null) {
        break missingId;
      }

      // rg_fillBy is reported as missing only if every earlier view was found.
      id = R.id.rg_fillBy;
      RadioGroup rgFillBy = ViewBindings.findChildViewById(rootView, id);
      if (rgFillBy == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_dayComment;
      TextView tvDayComment = ViewBindings.findChildViewById(rootView, id);
      if (tvDayComment == null) {
        break missingId;
      }

      id = R.id.tv_dayDescription;
      TextView tvDayDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDayDescription == null) {
        break missingId;
      }

      id = R.id.tv_dayIsNotExistError;
      TextView tvDayIsNotExistError = ViewBindings.findChildViewById(rootView, id);
      if (tvDayIsNotExistError == null) {
        break missingId;
      }

      id = R.id.tv_dayName;
      TextView tvDayName = ViewBindings.findChildViewById(rootView, id);
      if (tvDayName == null) {
        break missingId;
      }

      // Only a view with exactly this id matches; another TextView showing a duration under a
      // different id would not satisfy the lookup.
      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_fillByTitle;
      TextView tvFillByTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFillByTitle == null) {
        break missingId;
      }

      id = R.id.tv_programComment;
      TextView tvProgramComment = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramComment == null) {
        break missingId;
      }

      id = R.id.tv_programDescription;
      TextView tvProgramDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramDescription == null) {
        break missingId;
      }

      id = R.id.tv_programName;
      TextView tvProgramName = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramName == null) {
        break missingId;
      }

      id = R.id.tv_restTimeCalcMethod;
      TextView tvRestTimeCalcMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvRestTimeCalcMethod == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // This is the last lookup; passing this check means all thirty-six child views were found.
      id = R.id.tv_visualLabel;
      TextView tvVisualLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVisualLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a NestedScrollView, even though
      // every child id was resolved.
      return new FragmentWorkoutAeBinding((NestedScrollView) rootView, cbCopySets, etBodyWeight, etName, ivClear, ivDataInputTypeTooltip, ivProgramTooltip, ivShowDayInfo, ivShowProgramInfo, ivVisualLabelTooltip, llBodyWeightSection, llContentSection, llDay, llDurationSection, llProgram, llProgramSection, rbFillByProgram, rbFillByWorkout, rbInputting, rbLandmark, rbNoLandmark, rbPerforming, rbPlanning, rgFillBy, tvDate, tvDayComment, tvDayDescription, tvDayIsNotExistError, tvDayName, tvDuration, tvFillByTitle, tvProgramComment, tvProgramDescription, tvProgramName, tvRestTimeCalcMethod, tvTime, tvVisualLabel);
    }
    // getResourceName turns the stored int into its full resource name for the message, and the
    // failure is raised as a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
