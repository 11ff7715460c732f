/*
 * Gives typed, non-null references to the root and the thirty views looked up under it in the
 * exercise layout. inflate inflates the layout and optionally adds it to a parent before passing
 * the root to bind. bind resolves each view in field order, stopping at the first one it cannot
 * find. Only a complete set of views reaches the private constructor, so a built binding never
 * carries a null field. A missing view ends binding with a NullPointerException that carries the
 * resource name of its id.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A view binding class for the layout R.layout.fragment_exercise.
 */
public final class FragmentExerciseBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to ScrollView, so a root of
   * another type fails with a ClassCastException rather than the missing-view exception.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * First of the four measure checkboxes; bind requires all four and looks them up in the order
   * distance, reps, time, weight, so the first absent one is the one reported.
   */
  @NonNull
  public final CheckBox cbMeasureDistance;

  @NonNull
  public final CheckBox cbMeasureReps;

  @NonNull
  public final CheckBox cbMeasureTime;

  @NonNull
  public final CheckBox cbMeasureWeight;

  @NonNull
  public final EditText etOneRepMax;

  @NonNull
  public final EditText etStrategy;

  @NonNull
  public final ImageButton ibChooseAnother;

  @NonNull
  public final ImageButton ibOneRepMaxMore;

  /**
   * Binding of the included rest layout rather than a raw view, so the rest views are reached
   * through this object's own fields.
   */
  @NonNull
  public final PartialRestBinding incRest;

  /**
   * Typed as CircleImageView from the de.hdodenhof library, so the layout must declare that view
   * class at iv_image for the stored reference to have that type.
   */
  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final ImageView ivMeasuresTooltip;

  @NonNull
  public final ImageView ivOneRepMaxTooltip;

  @NonNull
  public final ImageView ivStrategyTooltip;

  @NonNull
  public final ImageView ivVisualLabelTooltip;

  @NonNull
  public final LinearLayout llExerciseSection;

  @NonNull
  public final LinearLayout llMeasuresSection;

  @NonNull
  public final LinearLayout llOneRepMaxSection;

  @NonNull
  public final LinearLayout llRestSection;

  @NonNull
  public final LinearLayout llStrategySection;

  @NonNull
  public final LinearLayout llThExerciseSection;

  @NonNull
  public final LinearLayout llVisualLabelSection;

  /**
   * Same object as rootView: bind assigns the root here without any lookup, giving public access
   * to the root as a ScrollView.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvChooseStrategy;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvExerciseTitle;

  @NonNull
  public final TextView tvMainInfo;

  @NonNull
  public final TextView tvMeasuresTitle;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStrategyTitle;

  @NonNull
  public final TextView tvTarget1RmTitle;

  @NonNull
  public final TextView tvVisualLabel;

  /**
   * Private, so bind is the only way to build an instance; it stores each argument once and
   * performs no checks of its own.
   */
  private FragmentExerciseBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbMeasureDistance, @NonNull CheckBox cbMeasureReps,
      @NonNull CheckBox cbMeasureTime, @NonNull CheckBox cbMeasureWeight,
      @NonNull EditText etOneRepMax, @NonNull EditText etStrategy,
      @NonNull ImageButton ibChooseAnother, @NonNull ImageButton ibOneRepMaxMore,
      @NonNull PartialRestBinding incRest, @NonNull CircleImageView ivImage,
      @NonNull ImageView ivMeasuresTooltip, @NonNull ImageView ivOneRepMaxTooltip,
      @NonNull ImageView ivStrategyTooltip, @NonNull ImageView ivVisualLabelTooltip,
      @NonNull LinearLayout llExerciseSection, @NonNull LinearLayout llMeasuresSection,
      @NonNull LinearLayout llOneRepMaxSection, @NonNull LinearLayout llRestSection,
      @NonNull LinearLayout llStrategySection, @NonNull LinearLayout llThExerciseSection,
      @NonNull LinearLayout llVisualLabelSection, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvChooseStrategy, @NonNull TextView tvComment,
      @NonNull TextView tvExerciseTitle, @NonNull TextView tvMainInfo,
      @NonNull TextView tvMeasuresTitle, @NonNull TextView tvName,
      @NonNull TextView tvStrategyTitle, @NonNull TextView tvTarget1RmTitle,
      @NonNull TextView tvVisualLabel) {
    this.rootView = rootView;
    this.cbMeasureDistance = cbMeasureDistance;
    this.cbMeasureReps = cbMeasureReps;
    this.cbMeasureTime = cbMeasureTime;
    this.cbMeasureWeight = cbMeasureWeight;
    this.etOneRepMax = etOneRepMax;
    this.etStrategy = etStrategy;
    this.ibChooseAnother = ibChooseAnother;
    this.ibOneRepMaxMore = ibOneRepMaxMore;
    this.incRest = incRest;
    this.ivImage = ivImage;
    this.ivMeasuresTooltip = ivMeasuresTooltip;
    this.ivOneRepMaxTooltip = ivOneRepMaxTooltip;
    this.ivStrategyTooltip = ivStrategyTooltip;
    this.ivVisualLabelTooltip = ivVisualLabelTooltip;
    this.llExerciseSection = llExerciseSection;
    this.llMeasuresSection = llMeasuresSection;
    this.llOneRepMaxSection = llOneRepMaxSection;
    this.llRestSection = llRestSection;
    this.llStrategySection = llStrategySection;
    this.llThExerciseSection = llThExerciseSection;
    this.llVisualLabelSection = llVisualLabelSection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvChooseStrategy = tvChooseStrategy;
    this.tvComment = tvComment;
    this.tvExerciseTitle = tvExerciseTitle;
    this.tvMainInfo = tvMainInfo;
    this.tvMeasuresTitle = tvMeasuresTitle;
    this.tvName = tvName;
    this.tvStrategyTitle = tvStrategyTitle;
    this.tvTarget1RmTitle = tvTarget1RmTitle;
    this.tvVisualLabel = tvVisualLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is neither attached nor
    // given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false and attaching is done by hand; parent is still passed so
    // the inflater can create layout params. With attachToParent true, parent must not be null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExerciseBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so it survives a break; it always holds the id of the
    // lookup that failed, because each step assigns id before searching.
    int id;
    missingId: {
      // Lookups run in field order and the block exits at the first null, so with several views
      // missing only the earliest, here possibly cb_measureDistance, appears in the message.
      id = R.id.cb_measureDistance;
      CheckBox cbMeasureDistance = ViewBindings.findChildViewById(rootView, id);
      if (cbMeasureDistance == null) {
        break missingId;
      }

      id = R.id.cb_measureReps;
      CheckBox cbMeasureReps = ViewBindings.findChildViewById(rootView, id);
      if (cbMeasureReps == null) {
        break missingId;
      }

      id = R.id.cb_measureTime;
      CheckBox cbMeasureTime = ViewBindings.findChildViewById(rootView, id);
      if (cbMeasureTime == null) {
        break missingId;
      }

      id = R.id.cb_measureWeight;
      CheckBox cbMeasureWeight = ViewBindings.findChildViewById(rootView, id);
      if (cbMeasureWeight == null) {
        break missingId;
      }

      id = R.id.et_oneRepMax;
      EditText etOneRepMax = ViewBindings.findChildViewById(rootView, id);
      if (etOneRepMax == null) {
        break missingId;
      }

      id = R.id.et_strategy;
      EditText etStrategy = ViewBindings.findChildViewById(rootView, id);
      if (etStrategy == null) {
        break missingId;
      }

      id = R.id.ib_chooseAnother;
      ImageButton ibChooseAnother = ViewBindings.findChildViewById(rootView, id);
      if (ibChooseAnother == null) {
        break missingId;
      }

      id = R.id.ib_oneRepMaxMore;
      ImageButton ibOneRepMaxMore = ViewBindings.findChildViewById(rootView, id);
      if (ibOneRepMaxMore == null) {
        break missingId;
      }

      id = R.id.inc_rest;
      // Fetched as a plain View because it is only passed on to the included layout's bind, whose
      // result replaces it.
      View incRest = ViewBindings.findChildViewById(rootView, id);
      if (incRest == null) {
        break missingId;
      }
      // Runs before the lookups that follow, so any failure inside the included binding happens
      // before this bind can reach them.
      PartialRestBinding binding_incRest = PartialRestBinding.bind(incRest);

      id = R.id.iv_image;
      // The generic findChildViewById infers CircleImageView from the variable, so a view of
      // another class at this id fails with a ClassCastException, not a null.
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_measuresTooltip;
      ImageView ivMeasuresTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivMeasuresTooltip == null) {
        break missingId;
      }

      id = R.id.iv_oneRepMaxTooltip;
      ImageView ivOneRepMaxTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivOneRepMaxTooltip == null) {
        break missingId;
      }

      id = R.id.iv_strategyTooltip;
      ImageView ivStrategyTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivStrategyTooltip == null) {
        break missingId;
      }

      id = R.id.iv_visualLabelTooltip;
      ImageView ivVisualLabelTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivVisualLabelTooltip == null) {
        break missingId;
      }

      id = R.id.ll_exerciseSection;
      LinearLayout llExerciseSection = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseSection == null) {
        break missingId;
      }

      id = R.id.ll_measuresSection;
      LinearLayout llMeasuresSection = ViewBindings.findChildViewById(rootView, id);
      if (llMeasuresSection == null) {
        break missingId;
      }

      id = R.id.ll_oneRepMaxSection;
      LinearLayout llOneRepMaxSection = ViewBindings.findChildViewById(rootView, id);
      if (llOneRepMaxSection == null) {
        break missingId;
      }

      id = R.id.ll_restSection;
      LinearLayout llRestSection = ViewBindings.findChildViewById(rootView, id);
      if (llRestSection == null) {
        break missingId;
      }

      id = R.id.ll_strategySection;
      LinearLayout llStrategySection = ViewBindings.findChildViewById(rootView, id);
      if (llStrategySection == null) {
        break missingId;
      }

      id = R.id.ll_thExerciseSection;
      LinearLayout llThExerciseSection = ViewBindings.findChildViewById(rootView, id);
      if (llThExerciseSection == null) {
        break missingId;
      }

      id = R.id.ll_visualLabelSection;
      LinearLayout llVisualLabelSection = ViewBindings.findChildViewById(rootView, id);
      if (llVisualLabelSection == null) {
        break missingId;
      }

      // No search is made here and nothing can be null, so this step never breaks out of the
      // block.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_chooseStrategy;
      TextView tvChooseStrategy = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseStrategy == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_exerciseTitle;
      TextView tvExerciseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExerciseTitle == null) {
        break missingId;
      }

      id = R.id.tv_mainInfo;
      TextView tvMainInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMainInfo == null) {
        break missingId;
      }

      id = R.id.tv_measuresTitle;
      TextView tvMeasuresTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMeasuresTitle == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_strategyTitle;
      TextView tvStrategyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategyTitle == null) {
        break missingId;
      }

      id = R.id.tv_target1RmTitle;
      TextView tvTarget1RmTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTarget1RmTitle == null) {
        break missingId;
      }

      id = R.id.tv_visualLabel;
      TextView tvVisualLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVisualLabel == null) {
        break missingId;
      }

      // Reached only when all thirty lookups succeeded; rootView is cast here once more, and this
      // cast is the same one that yields stubIdForScrollAutoSaving.
      return new FragmentExerciseBinding((ScrollView) rootView, cbMeasureDistance, cbMeasureReps,
          cbMeasureTime, cbMeasureWeight, etOneRepMax, etStrategy, ibChooseAnother, ibOneRepMaxMore,
          binding_incRest, ivImage, ivMeasuresTooltip, ivOneRepMaxTooltip, ivStrategyTooltip,
          ivVisualLabelTooltip, llExerciseSection, llMeasuresSection, llOneRepMaxSection,
          llRestSection, llStrategySection, llThExerciseSection, llVisualLabelSection,
          stubIdForScrollAutoSaving, tvChooseStrategy, tvComment, tvExerciseTitle, tvMainInfo,
          tvMeasuresTitle, tvName, tvStrategyTitle, tvTarget1RmTitle, tvVisualLabel);
    }
    // Reached only through a break. The id becomes its full resource name, such as
    // com.torlaria.gymup:id/tv_name, before the exception is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
