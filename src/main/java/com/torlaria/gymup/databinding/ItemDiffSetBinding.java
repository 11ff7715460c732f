/*
 * Binds the item_diff_set layout, whose FrameLayout root holds an ImageButton, two LinearLayouts,
 * four RelativeLayouts, eleven TextViews, a BindIndicatorView and two plain Views. inflate builds
 * the tree from R.layout.item_diff_set and passes it to bind, which looks up all twenty-one
 * children in a fixed order. A binding is returned only when every lookup succeeds; the first
 * missing id stops the search and becomes the exception message. The four groups named for
 * distance, reps, time and weight each get a RelativeLayout, a value TextView and a Diff TextView,
 * all bound as separate fields.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.training.presentation.wexercise.main.widget.BindIndicatorView;

/**
 * Instances come only from bind through the private constructor, so the root and all twenty-one
 * public fields are non-null whenever a binding exists.
 */
public final class ItemDiffSetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton ibEdit;

  @NonNull
  public final LinearLayout llMainContainer;

  @NonNull
  public final LinearLayout llMeasuresSection;

  @NonNull
  public final RelativeLayout rlDistanceSection;

  @NonNull
  public final RelativeLayout rlRepsSection;

  @NonNull
  public final RelativeLayout rlTimeSection;

  @NonNull
  public final RelativeLayout rlWeightSection;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDistanceDiff;

  @NonNull
  public final TextView tvHistoryIndicator;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvReps;

  @NonNull
  public final TextView tvRepsDiff;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeDiff;

  @NonNull
  public final TextView tvWeight;

  @NonNull
  public final TextView tvWeightDiff;

  @NonNull
  public final BindIndicatorView viBindIndicator;

  /**
   * Declared as plain View, so bind accepts any view class under this id, and callers get only
   * View methods unless they cast.
   */
  @NonNull
  public final View viEffort;

  @NonNull
  public final View viEffortPrev;

  /**
   * The parameter order must match the argument list in bind exactly; many neighbouring parameters
   * share the TextView type, so a swap would still compile and would attach the wrong views to
   * fields without any error.
   */
  private ItemDiffSetBinding(@NonNull FrameLayout rootView, @NonNull ImageButton ibEdit,
      @NonNull LinearLayout llMainContainer, @NonNull LinearLayout llMeasuresSection,
      @NonNull RelativeLayout rlDistanceSection, @NonNull RelativeLayout rlRepsSection,
      @NonNull RelativeLayout rlTimeSection, @NonNull RelativeLayout rlWeightSection,
      @NonNull TextView tvComment, @NonNull TextView tvDistance, @NonNull TextView tvDistanceDiff,
      @NonNull TextView tvHistoryIndicator, @NonNull TextView tvNum, @NonNull TextView tvReps,
      @NonNull TextView tvRepsDiff, @NonNull TextView tvTime, @NonNull TextView tvTimeDiff,
      @NonNull TextView tvWeight, @NonNull TextView tvWeightDiff,
      @NonNull BindIndicatorView viBindIndicator, @NonNull View viEffort,
      @NonNull View viEffortPrev) {
    this.rootView = rootView;
    this.ibEdit = ibEdit;
    this.llMainContainer = llMainContainer;
    this.llMeasuresSection = llMeasuresSection;
    this.rlDistanceSection = rlDistanceSection;
    this.rlRepsSection = rlRepsSection;
    this.rlTimeSection = rlTimeSection;
    this.rlWeightSection = rlWeightSection;
    this.tvComment = tvComment;
    this.tvDistance = tvDistance;
    this.tvDistanceDiff = tvDistanceDiff;
    this.tvHistoryIndicator = tvHistoryIndicator;
    this.tvNum = tvNum;
    this.tvReps = tvReps;
    this.tvRepsDiff = tvRepsDiff;
    this.tvTime = tvTime;
    this.tvTimeDiff = tvTimeDiff;
    this.tvWeight = tvWeight;
    this.tvWeightDiff = tvWeightDiff;
    this.viBindIndicator = viBindIndicator;
    this.viEffort = viEffort;
    this.viEffortPrev = viEffortPrev;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout passed to bind, which is the same tree that every field points into.
    return rootView;
  }

  @NonNull
  public static ItemDiffSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no layout params are taken from a container and the root is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiffSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the inflated FrameLayout itself; when attaching
    // is requested, it happens through addView below.
    View root = inflater.inflate(R.layout.item_diff_set, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiffSetBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each failure breaks out of this block with id naming the failed lookup; the only other exit
    // is the return at the end of the block.
    missingId: {
      id = R.id.ib_edit;
      ImageButton ibEdit = ViewBindings.findChildViewById(rootView, id);
      if (ibEdit == null) {
        break missingId;
      }

      id = R.id.ll_mainContainer;
      LinearLayout llMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMainContainer == null) {
        break missingId;
      }

      id = R.id.ll_measuresSection;
      LinearLayout llMeasuresSection = ViewBindings.findChildViewById(rootView, id);
      if (llMeasuresSection == null) {
        break missingId;
      }

      id = R.id.rl_distanceSection;
      RelativeLayout rlDistanceSection = ViewBindings.findChildViewById(rootView, id);
      if (rlDistanceSection == null) {
        break missingId;
      }

      id = R.id.rl_repsSection;
      RelativeLayout rlRepsSection = ViewBindings.findChildViewById(rootView, id);
      if (rlRepsSection == null) {
        break missingId;
      }

      id = R.id.rl_timeSection;
      RelativeLayout rlTimeSection = ViewBindings.findChildViewById(rootView, id);
      if (rlTimeSection == null) {
        break missingId;
      }

      id = R.id.rl_weightSection;
      RelativeLayout rlWeightSection = ViewBindings.findChildViewById(rootView, id);
      if (rlWeightSection == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_distanceDiff;
      TextView tvDistanceDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceDiff == null) {
        break missingId;
      }

      id = R.id.tv_historyIndicator;
      TextView tvHistoryIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryIndicator == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_reps;
      TextView tvReps = ViewBindings.findChildViewById(rootView, id);
      if (tvReps == null) {
        break missingId;
      }

      id = R.id.tv_repsDiff;
      TextView tvRepsDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvRepsDiff == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_timeDiff;
      TextView tvTimeDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeDiff == null) {
        break missingId;
      }

      id = R.id.tv_weight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      id = R.id.tv_weightDiff;
      TextView tvWeightDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightDiff == null) {
        break missingId;
      }

      id = R.id.vi_bindIndicator;
      // The generic lookup casts to BindIndicatorView at this assignment, so a view of another
      // class under vi_bindIndicator throws ClassCastException rather than breaking out.
      BindIndicatorView viBindIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viBindIndicator == null) {
        break missingId;
      }

      id = R.id.vi_effort;
      // Any View subclass matches here; only the absence of the id, not the view's type, makes
      // this lookup fail.
      View viEffort = ViewBindings.findChildViewById(rootView, id);
      if (viEffort == null) {
        break missingId;
      }

      id = R.id.vi_effortPrev;
      View viEffortPrev = ViewBindings.findChildViewById(rootView, id);
      if (viEffortPrev == null) {
        break missingId;
      }

      // Every argument is non-null here, because each null lookup above has already broken out;
      // the FrameLayout cast still throws ClassCastException for a root of another type.
      return new ItemDiffSetBinding((FrameLayout) rootView, ibEdit, llMainContainer,
          llMeasuresSection, rlDistanceSection, rlRepsSection, rlTimeSection, rlWeightSection,
          tvComment, tvDistance, tvDistanceDiff, tvHistoryIndicator, tvNum, tvReps, tvRepsDiff,
          tvTime, tvTimeDiff, tvWeight, tvWeightDiff, viBindIndicator, viEffort, viEffortPrev);
    }
    // Example: if vi_effort is absent, the first nineteen lookups succeed and the twentieth breaks
    // out, so vi_effortPrev is never checked; getResourceName then gives the package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries only the first missing id, so adding one absent view may expose the
    // next missing one on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
