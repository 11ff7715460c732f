/*
 * Holds typed references to the views of the fragment_set layout so callers can reach them without
 * repeated lookups. A caller either inflates the layout through one of the inflate overloads or
 * passes an already inflated root to bind. Both paths end in bind, which finds each required child
 * by id, stops at the first absent one and reports it by resource name, and otherwise hands every
 * view to the private constructor. The root must be a ScrollView, and it is stored twice: as the
 * value getRoot returns and as stubIdForScrollAutoSaving. Instances hold only the references they
 * are given and keep no other state.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torlaria.gymup.appcore.ui.widget.CommentView;
import com.torlaria.gymup.common.presentation.widget.SetEffortView;

/**
 * Every public field is final and set once in the constructor, so a binding keeps pointing at the
 * views found when it was built; a new view tree needs a fresh inflate or bind.
 */
public final class FragmentSetBinding implements ViewBinding {
  /**
   * The inflated root stays private and is reached through getRoot, which is what the ViewBinding
   * interface requires.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CommentView cvComment;

  /**
   * The EditText fields are the layout's editable inputs; the binding keeps no copy of their text,
   * so reading or writing it goes straight to the views.
   */
  @NonNull
  public final EditText etDistance;

  @NonNull
  public final EditText etReps;

  @NonNull
  public final EditText etWeight;

  /**
   * Decrease and increase buttons come in matching pairs for distance, reps, time and weight; the
   * binding only holds them, so any click handling must be attached by the caller.
   */
  @NonNull
  public final ImageButton ibDecreaseDistance;

  @NonNull
  public final ImageButton ibDecreaseReps;

  @NonNull
  public final ImageButton ibDecreaseTime;

  @NonNull
  public final ImageButton ibDecreaseWeight;

  @NonNull
  public final ImageButton ibIncreaseDistance;

  @NonNull
  public final ImageButton ibIncreaseReps;

  @NonNull
  public final ImageButton ibIncreaseTime;

  @NonNull
  public final ImageButton ibIncreaseWeight;

  @NonNull
  public final ImageView ivEffortTooltip;

  /**
   * The section LinearLayouts are containers; the binding never changes their visibility or
   * contents, so any showing or hiding is left to the caller.
   */
  @NonNull
  public final LinearLayout llDistanceSection;

  @NonNull
  public final LinearLayout llEffortSection;

  @NonNull
  public final LinearLayout llEffortTitle;

  @NonNull
  public final LinearLayout llRepsSection;

  @NonNull
  public final LinearLayout llStatSection;

  @NonNull
  public final LinearLayout llTimeSection;

  @NonNull
  public final LinearLayout llWeightSection;

  @NonNull
  public final SetEffortView sevEffort;

  /**
   * This is not a separate child: bind fills it by casting the root, so it is the same ScrollView
   * object as rootView and the value of getRoot().
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvDistanceTitle;

  @NonNull
  public final TextView tvFullWeight;

  @NonNull
  public final TextView tvFullWeightFormula;

  @NonNull
  public final TextView tvMeasureTime;

  @NonNull
  public final TextView tvStat;

  @NonNull
  public final TextView tvStatTitle;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvWeightTitle;

  /**
   * The constructor is private so that instances come only from bind, which passes a non-null view
   * for every parameter.
   */
  private FragmentSetBinding(@NonNull ScrollView rootView, @NonNull CommentView cvComment,
      @NonNull EditText etDistance, @NonNull EditText etReps, @NonNull EditText etWeight,
      @NonNull ImageButton ibDecreaseDistance, @NonNull ImageButton ibDecreaseReps,
      @NonNull ImageButton ibDecreaseTime, @NonNull ImageButton ibDecreaseWeight,
      @NonNull ImageButton ibIncreaseDistance, @NonNull ImageButton ibIncreaseReps,
      @NonNull ImageButton ibIncreaseTime, @NonNull ImageButton ibIncreaseWeight,
      @NonNull ImageView ivEffortTooltip, @NonNull LinearLayout llDistanceSection,
      @NonNull LinearLayout llEffortSection, @NonNull LinearLayout llEffortTitle,
      @NonNull LinearLayout llRepsSection, @NonNull LinearLayout llStatSection,
      @NonNull LinearLayout llTimeSection, @NonNull LinearLayout llWeightSection,
      @NonNull SetEffortView sevEffort, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvDistanceTitle, @NonNull TextView tvFullWeight,
      @NonNull TextView tvFullWeightFormula, @NonNull TextView tvMeasureTime,
      @NonNull TextView tvStat, @NonNull TextView tvStatTitle, @NonNull TextView tvTime,
      @NonNull TextView tvWeightTitle) {
    this.rootView = rootView;
    this.cvComment = cvComment;
    this.etDistance = etDistance;
    this.etReps = etReps;
    this.etWeight = etWeight;
    this.ibDecreaseDistance = ibDecreaseDistance;
    this.ibDecreaseReps = ibDecreaseReps;
    this.ibDecreaseTime = ibDecreaseTime;
    this.ibDecreaseWeight = ibDecreaseWeight;
    this.ibIncreaseDistance = ibIncreaseDistance;
    this.ibIncreaseReps = ibIncreaseReps;
    this.ibIncreaseTime = ibIncreaseTime;
    this.ibIncreaseWeight = ibIncreaseWeight;
    this.ivEffortTooltip = ivEffortTooltip;
    this.llDistanceSection = llDistanceSection;
    this.llEffortSection = llEffortSection;
    this.llEffortTitle = llEffortTitle;
    this.llRepsSection = llRepsSection;
    this.llStatSection = llStatSection;
    this.llTimeSection = llTimeSection;
    this.llWeightSection = llWeightSection;
    this.sevEffort = sevEffort;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvDistanceTitle = tvDistanceTitle;
    this.tvFullWeight = tvFullWeight;
    this.tvFullWeightFormula = tvFullWeightFormula;
    this.tvMeasureTime = tvMeasureTime;
    this.tvStat = tvStat;
    this.tvStatTitle = tvStatTitle;
    this.tvTime = tvTime;
    this.tvWeightTitle = tvWeightTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Behaves like inflate(inflater, null, false): with no parent, the inflater cannot build layout
   * params for the root from a parent.
   */
  @NonNull
  public static FragmentSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the inflated root is handed to
   * parent.addView.
   */
  @NonNull
  public static FragmentSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater uses parent only to build layout params and
    // returns the inflated root; if it attached, inflate would return parent, and bind would then
    // cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id, or ClassCastException if rootView is
   * not a ScrollView.
   */
  @NonNull
  public static FragmentSetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block is a single exit: a failed lookup breaks out while id still holds the id
    // being searched, and the code after the block turns that id into the error message.
    missingId: {
      // id is set before each lookup so that it always names the view being looked for. For
      // example, if et_reps is absent, cv_comment and et_distance are found first, id equals
      // R.id.et_reps at the break, and the message names that resource.
      id = R.id.cv_comment;
      // ViewBindings.findChildViewById searches below the root and does not match the root itself,
      // so every id looked up here must belong to a descendant.
      CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
      if (cvComment == null) {
        break missingId;
      }

      id = R.id.et_distance;
      EditText etDistance = ViewBindings.findChildViewById(rootView, id);
      if (etDistance == null) {
        break missingId;
      }

      id = R.id.et_reps;
      EditText etReps = ViewBindings.findChildViewById(rootView, id);
      if (etReps == null) {
        break missingId;
      }

      id = R.id.et_weight;
      EditText etWeight = ViewBindings.findChildViewById(rootView, id);
      if (etWeight == null) {
        break missingId;
      }

      id = R.id.ib_decreaseDistance;
      ImageButton ibDecreaseDistance = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreaseDistance == null) {
        break missingId;
      }

      id = R.id.ib_decreaseReps;
      ImageButton ibDecreaseReps = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreaseReps == null) {
        break missingId;
      }

      id = R.id.ib_decreaseTime;
      ImageButton ibDecreaseTime = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreaseTime == null) {
        break missingId;
      }

      id = R.id.ib_decreaseWeight;
      ImageButton ibDecreaseWeight = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreaseWeight == null) {
        break missingId;
      }

      id = R.id.ib_increaseDistance;
      ImageButton ibIncreaseDistance = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreaseDistance == null) {
        break missingId;
      }

      id = R.id.ib_increaseReps;
      ImageButton ibIncreaseReps = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreaseReps == null) {
        break missingId;
      }

      id = R.id.ib_increaseTime;
      ImageButton ibIncreaseTime = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreaseTime == null) {
        break missingId;
      }

      id = R.id.ib_increaseWeight;
      ImageButton ibIncreaseWeight = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreaseWeight == null) {
        break missingId;
      }

      id = R.id.iv_effortTooltip;
      ImageView ivEffortTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivEffortTooltip == null) {
        break missingId;
      }

      id = R.id.ll_distanceSection;
      LinearLayout llDistanceSection = ViewBindings.findChildViewById(rootView, id);
      if (llDistanceSection == null) {
        break missingId;
      }

      id = R.id.ll_effortSection;
      LinearLayout llEffortSection = ViewBindings.findChildViewById(rootView, id);
      if (llEffortSection == null) {
        break missingId;
      }

      id = R.id.ll_effortTitle;
      LinearLayout llEffortTitle = ViewBindings.findChildViewById(rootView, id);
      if (llEffortTitle == null) {
        break missingId;
      }

      id = R.id.ll_repsSection;
      LinearLayout llRepsSection = ViewBindings.findChildViewById(rootView, id);
      if (llRepsSection == null) {
        break missingId;
      }

      id = R.id.ll_statSection;
      LinearLayout llStatSection = ViewBindings.findChildViewById(rootView, id);
      if (llStatSection == null) {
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

      id = R.id.sev_effort;
      SetEffortView sevEffort = ViewBindings.findChildViewById(rootView, id);
      if (sevEffort == null) {
        break missingId;
      }

      // The root is reused here instead of looked up, because a child search never returns the
      // root; the cast fails if the layout's root is not a ScrollView.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_distanceTitle;
      TextView tvDistanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceTitle == null) {
        break missingId;
      }

      id = R.id.tv_fullWeight;
      TextView tvFullWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvFullWeight == null) {
        break missingId;
      }

      id = R.id.tv_fullWeightFormula;
      TextView tvFullWeightFormula = ViewBindings.findChildViewById(rootView, id);
      if (tvFullWeightFormula == null) {
        break missingId;
      }

      id = R.id.tv_measureTime;
      TextView tvMeasureTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMeasureTime == null) {
        break missingId;
      }

      id = R.id.tv_stat;
      TextView tvStat = ViewBindings.findChildViewById(rootView, id);
      if (tvStat == null) {
        break missingId;
      }

      id = R.id.tv_statTitle;
      TextView tvStatTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatTitle == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_weightTitle;
      TextView tvWeightTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so all arguments are non-null, as the
      // constructor's annotations require.
      return new FragmentSetBinding((ScrollView) rootView, cvComment, etDistance, etReps, etWeight,
          ibDecreaseDistance, ibDecreaseReps, ibDecreaseTime, ibDecreaseWeight, ibIncreaseDistance,
          ibIncreaseReps, ibIncreaseTime, ibIncreaseWeight, ivEffortTooltip, llDistanceSection,
          llEffortSection, llEffortTitle, llRepsSection, llStatSection, llTimeSection,
          llWeightSection, sevEffort, stubIdForScrollAutoSaving, tvDistanceTitle, tvFullWeight,
          tvFullWeightFormula, tvMeasureTime, tvStat, tvStatTitle, tvTime, tvWeightTitle);
    }
    // Runs only after a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller of bind never receives a binding with
    // empty fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
