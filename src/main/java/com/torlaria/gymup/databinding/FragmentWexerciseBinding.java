/*
 * Binds the views of the fragment_wexercise layout to typed final fields, so callers reach each
 * view without repeated id lookups. Callers either inflate the layout through one of the inflate
 * overloads, both of which end in bind, or pass an existing root to bind directly. bind resolves
 * every required child by id under a NestedScrollView root and wraps the two included sub-layouts
 * in their own binding classes. It then either returns a fully populated instance or throws.
 * Instances hold no other state, and getRoot exposes the scroll view root.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.ui.widget.CommentView;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentWexerciseBinding implements ViewBinding {
  /**
   * The scroll view the layout was inflated into; the same object is also published as nsvRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnFinish;

  @NonNull
  public final MaterialButton btnIntervalTimer;

  @NonNull
  public final MaterialButton btnPlanAllSets;

  @NonNull
  public final MaterialButton btnResults;

  @NonNull
  public final Chronometer chFromLastSet;

  @NonNull
  public final CommentView cvComment;

  @NonNull
  public final FrameLayout flDistanceTitleSection;

  @NonNull
  public final FrameLayout flWeightTitleSection;

  /**
   * Binding for the included filter sub-layout, built by PartialSetsFilterBinding.bind on the view
   * with id inc_filter, so that sub-layout's own children are reached through this object.
   */
  @NonNull
  public final PartialSetsFilterBinding incFilter;

  /**
   * Binding for the included hint sub-layout, built the same way from the view with id inc_hint.
   */
  @NonNull
  public final PartialNoItemsHintBinding incHint;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final LinearLayout llActionsSection;

  @NonNull
  public final LinearLayout llInfoArea;

  @NonNull
  public final LinearLayout llPrevStatSection;

  /**
   * The root view itself, taken by a cast in bind rather than by an id lookup, so it is the same
   * object that getRoot returns.
   */
  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvCurrStat;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvPrevStat;

  @NonNull
  public final TextView tvPreviousComment;

  @NonNull
  public final TextView tvReps;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvWeight;

  /**
   * Private, so bind is the only way to create an instance; it receives views already checked for
   * null and stores them unchanged.
   */
  private FragmentWexerciseBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnFinish, @NonNull MaterialButton btnIntervalTimer,
      @NonNull MaterialButton btnPlanAllSets, @NonNull MaterialButton btnResults,
      @NonNull Chronometer chFromLastSet, @NonNull CommentView cvComment,
      @NonNull FrameLayout flDistanceTitleSection, @NonNull FrameLayout flWeightTitleSection,
      @NonNull PartialSetsFilterBinding incFilter, @NonNull PartialNoItemsHintBinding incHint,
      @NonNull CircleImageView ivImage, @NonNull LinearLayout llActionsSection,
      @NonNull LinearLayout llInfoArea, @NonNull LinearLayout llPrevStatSection,
      @NonNull NestedScrollView nsvRoot, @NonNull RecyclerView rvItems,
      @NonNull TextView tvCurrStat, @NonNull TextView tvDistance, @NonNull TextView tvInfo,
      @NonNull TextView tvName, @NonNull TextView tvNum, @NonNull TextView tvPrevStat,
      @NonNull TextView tvPreviousComment, @NonNull TextView tvReps, @NonNull TextView tvStatus,
      @NonNull TextView tvTime, @NonNull TextView tvWeight) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.btnIntervalTimer = btnIntervalTimer;
    this.btnPlanAllSets = btnPlanAllSets;
    this.btnResults = btnResults;
    this.chFromLastSet = chFromLastSet;
    this.cvComment = cvComment;
    this.flDistanceTitleSection = flDistanceTitleSection;
    this.flWeightTitleSection = flWeightTitleSection;
    this.incFilter = incFilter;
    this.incHint = incHint;
    this.ivImage = ivImage;
    this.llActionsSection = llActionsSection;
    this.llInfoArea = llInfoArea;
    this.llPrevStatSection = llPrevStatSection;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.tvCurrStat = tvCurrStat;
    this.tvDistance = tvDistance;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
    this.tvNum = tvNum;
    this.tvPrevStat = tvPrevStat;
    this.tvPreviousComment = tvPreviousComment;
    this.tvReps = tvReps;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
    this.tvWeight = tvWeight;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Declared as NestedScrollView rather than View, so callers get the scroll view without a
    // cast.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentWexerciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWexerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so the parent's layout params are still applied
    // while the view comes back unattached; attaching, when asked, is done by the explicit addView
    // below. If attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_wexercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Looks up every required view in a fixed order and stops at the first one that is absent. For
   * example, if both tv_reps and tv_weight were missing, only tv_reps would be reported, because
   * it is checked earlier. The exception is a NullPointerException whose message holds the full
   * resource name of that id.
   */
  @NonNull
  public static FragmentWexerciseBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.btn_finish;
      MaterialButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_intervalTimer;
      MaterialButton btnIntervalTimer = ViewBindings.findChildViewById(rootView, id);
      if (btnIntervalTimer == null) {
        break missingId;
      }

      id = R.id.btn_planAllSets;
      MaterialButton btnPlanAllSets = ViewBindings.findChildViewById(rootView, id);
      if (btnPlanAllSets == null) {
        break missingId;
      }

      id = R.id.btn_results;
      MaterialButton btnResults = ViewBindings.findChildViewById(rootView, id);
      if (btnResults == null) {
        break missingId;
      }

      id = R.id.ch_fromLastSet;
      Chronometer chFromLastSet = ViewBindings.findChildViewById(rootView, id);
      if (chFromLastSet == null) {
        break missingId;
      }

      id = R.id.cv_comment;
      CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
      if (cvComment == null) {
        break missingId;
      }

      id = R.id.fl_distanceTitleSection;
      FrameLayout flDistanceTitleSection = ViewBindings.findChildViewById(rootView, id);
      if (flDistanceTitleSection == null) {
        break missingId;
      }

      id = R.id.fl_weightTitleSection;
      FrameLayout flWeightTitleSection = ViewBindings.findChildViewById(rootView, id);
      if (flWeightTitleSection == null) {
        break missingId;
      }

      id = R.id.inc_filter;
      // An include is found as a plain View and only then handed to the included layout's own
      // bind, which checks that sub-layout's children and may throw on its own before the
      // remaining ids here are checked.
      View incFilter = ViewBindings.findChildViewById(rootView, id);
      if (incFilter == null) {
        break missingId;
      }
      PartialSetsFilterBinding binding_incFilter = PartialSetsFilterBinding.bind(incFilter);

      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      // Same pattern as the filter include: the hint sub-layout is bound and checked by
      // PartialNoItemsHintBinding before the lookups continue.
      PartialNoItemsHintBinding binding_incHint = PartialNoItemsHintBinding.bind(incHint);

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ll_actionsSection;
      LinearLayout llActionsSection = ViewBindings.findChildViewById(rootView, id);
      if (llActionsSection == null) {
        break missingId;
      }

      id = R.id.ll_infoArea;
      LinearLayout llInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (llInfoArea == null) {
        break missingId;
      }

      id = R.id.ll_prevStatSection;
      LinearLayout llPrevStatSection = ViewBindings.findChildViewById(rootView, id);
      if (llPrevStatSection == null) {
        break missingId;
      }

      // The root is cast rather than looked up by id; a root of another type fails here with
      // ClassCastException instead of the missing-view exception, and only after the lookups above
      // have succeeded.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_currStat;
      TextView tvCurrStat = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrStat == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_prevStat;
      TextView tvPrevStat = ViewBindings.findChildViewById(rootView, id);
      if (tvPrevStat == null) {
        break missingId;
      }

      id = R.id.tv_previousComment;
      TextView tvPreviousComment = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviousComment == null) {
        break missingId;
      }

      id = R.id.tv_reps;
      TextView tvReps = ViewBindings.findChildViewById(rootView, id);
      if (tvReps == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_weight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded, so no argument is null.
      return new FragmentWexerciseBinding((NestedScrollView) rootView, btnFinish, btnIntervalTimer,
          btnPlanAllSets, btnResults, chFromLastSet, cvComment, flDistanceTitleSection,
          flWeightTitleSection, binding_incFilter, binding_incHint, ivImage, llActionsSection,
          llInfoArea, llPrevStatSection, nsvRoot, rvItems, tvCurrStat, tvDistance, tvInfo, tvName,
          tvNum, tvPrevStat, tvPreviousComment, tvReps, tvStatus, tvTime, tvWeight);
    }
    // Reached only through a break, so id holds the resource id of the first missing view;
    // getResourceName turns it into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
