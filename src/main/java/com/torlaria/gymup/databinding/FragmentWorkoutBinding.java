/*
 * Binds the views of the workout fragment layout to typed fields, so callers reach each view
 * without looking it up again. The inflate methods build the view tree from the layout resource,
 * can add it to a parent, and then pass it to bind. bind looks up every required child by id, in a
 * fixed order, and hands them all to the private constructor. If any lookup comes back null, bind
 * throws instead, so an instance exists only when every view was found. The root NestedScrollView
 * is exposed both through getRoot and as nsvRoot, and the included hint block is wrapped in its
 * own nested binding.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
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

/**
 * All public fields are final and are set once by the constructor, so a binding keeps pointing at
 * the same view objects for its whole life, even if the hierarchy changes later.
 */
public final class FragmentWorkoutBinding implements ViewBinding {
  /**
   * Holds the same object as nsvRoot, because bind passes the root view for both parameters. It
   * stays private because the ViewBinding contract exposes it through getRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnFinish;

  @NonNull
  public final MaterialButton btnStartPlanned;

  @NonNull
  public final Chronometer chFromStartWorkout;

  @NonNull
  public final CommentView cvComment;

  @NonNull
  public final ImageButton ibStatisticsMore;

  /**
   * Unlike the other fields, this holds a binding rather than a view: bind finds the view with id
   * inc_hint and wraps it with PartialNoItemsHintBinding.bind.
   */
  @NonNull
  public final PartialNoItemsHintBinding incHint;

  @NonNull
  public final LinearLayout llActionsSection;

  @NonNull
  public final LinearLayout llInfoArea;

  @NonNull
  public final LinearLayout llStatSection;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TableRow trDistanceRow;

  @NonNull
  public final TableRow trDurationRow;

  @NonNull
  public final TableRow trEffortRow;

  @NonNull
  public final TableRow trIntensityRow;

  @NonNull
  public final TableRow trPulseAndCaloriesRow;

  @NonNull
  public final TableRow trTonnageRow;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvEffort;

  @NonNull
  public final TextView tvEsr;

  @NonNull
  public final TextView tvIntensity;

  @NonNull
  public final TextView tvLandmark;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPulseAndCalories;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTonnage;

  /**
   * The constructor is private, so bind is the only path that creates an instance, and bind calls
   * it only after every lookup has returned a non-null view.
   */
  private FragmentWorkoutBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnFinish, @NonNull MaterialButton btnStartPlanned,
      @NonNull Chronometer chFromStartWorkout, @NonNull CommentView cvComment,
      @NonNull ImageButton ibStatisticsMore, @NonNull PartialNoItemsHintBinding incHint,
      @NonNull LinearLayout llActionsSection, @NonNull LinearLayout llInfoArea,
      @NonNull LinearLayout llStatSection, @NonNull NestedScrollView nsvRoot,
      @NonNull RecyclerView rvItems, @NonNull TableRow trDistanceRow,
      @NonNull TableRow trDurationRow, @NonNull TableRow trEffortRow,
      @NonNull TableRow trIntensityRow, @NonNull TableRow trPulseAndCaloriesRow,
      @NonNull TableRow trTonnageRow, @NonNull TextView tvDate, @NonNull TextView tvDistance,
      @NonNull TextView tvDuration, @NonNull TextView tvEffort, @NonNull TextView tvEsr,
      @NonNull TextView tvIntensity, @NonNull TextView tvLandmark, @NonNull TextView tvName,
      @NonNull TextView tvPulseAndCalories, @NonNull TextView tvStatus, @NonNull TextView tvTime,
      @NonNull TextView tvTonnage) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.btnStartPlanned = btnStartPlanned;
    this.chFromStartWorkout = chFromStartWorkout;
    this.cvComment = cvComment;
    this.ibStatisticsMore = ibStatisticsMore;
    this.incHint = incHint;
    this.llActionsSection = llActionsSection;
    this.llInfoArea = llInfoArea;
    this.llStatSection = llStatSection;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.trDistanceRow = trDistanceRow;
    this.trDurationRow = trDurationRow;
    this.trEffortRow = trEffortRow;
    this.trIntensityRow = trIntensityRow;
    this.trPulseAndCaloriesRow = trPulseAndCaloriesRow;
    this.trTonnageRow = trTonnageRow;
    this.tvDate = tvDate;
    this.tvDistance = tvDistance;
    this.tvDuration = tvDuration;
    this.tvEffort = tvEffort;
    this.tvEsr = tvEsr;
    this.tvIntensity = tvIntensity;
    this.tvLandmark = tvLandmark;
    this.tvName = tvName;
    this.tvPulseAndCalories = tvPulseAndCalories;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
    this.tvTonnage = tvTonnage;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the view that bind received, which is the view a fragment would hand back as its
    // content.
    return rootView;
  }

  @NonNull
  public static FragmentWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the result stays detached until a caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, even when a parent is given, so the parent is used
    // only for layout parameters. Attaching, if requested, happens by hand on the next lines.
    View root = inflater.inflate(R.layout.fragment_workout, parent, false);
    // A true attachToParent needs a non-null parent, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the returned object always refers to the freshly inflated
    // tree, whether or not it was added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentWorkoutBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view; its id is reported below.
    int id;
    // A labeled block stands in for early returns. The local id is set before each lookup, so when
    // a break leaves the block, id still names the view that was not found. For example, if both
    // tv_date and tv_name were absent, the error would name tv_date, because it is checked first.
    missingId: {
      id = R.id.btn_finish;
      // The lookup searches rootView's hierarchy by id. The generic return type takes on the
      // declared type of the variable, so a view of the wrong class would fail with a cast error
      // here rather than as a missing id.
      MaterialButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_startPlanned;
      MaterialButton btnStartPlanned = ViewBindings.findChildViewById(rootView, id);
      if (btnStartPlanned == null) {
        break missingId;
      }

      id = R.id.ch_fromStartWorkout;
      Chronometer chFromStartWorkout = ViewBindings.findChildViewById(rootView, id);
      if (chFromStartWorkout == null) {
        break missingId;
      }

      id = R.id.cv_comment;
      CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
      if (cvComment == null) {
        break missingId;
      }

      id = R.id.ibStatisticsMore;
      ImageButton ibStatisticsMore = ViewBindings.findChildViewById(rootView, id);
      if (ibStatisticsMore == null) {
        break missingId;
      }

      id = R.id.inc_hint;
      // Fetched as a plain View because only its nested binding is stored. The null check comes
      // first so that the nested bind is never handed null.
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      PartialNoItemsHintBinding binding_incHint = PartialNoItemsHintBinding.bind(incHint);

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

      id = R.id.ll_statSection;
      LinearLayout llStatSection = ViewBindings.findChildViewById(rootView, id);
      if (llStatSection == null) {
        break missingId;
      }

      // No lookup is needed for this field: it is the root itself, cast to NestedScrollView. A
      // layout with another root type would throw ClassCastException here, not the missing-view
      // error.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tr_distanceRow;
      TableRow trDistanceRow = ViewBindings.findChildViewById(rootView, id);
      if (trDistanceRow == null) {
        break missingId;
      }

      id = R.id.tr_durationRow;
      TableRow trDurationRow = ViewBindings.findChildViewById(rootView, id);
      if (trDurationRow == null) {
        break missingId;
      }

      id = R.id.tr_effortRow;
      TableRow trEffortRow = ViewBindings.findChildViewById(rootView, id);
      if (trEffortRow == null) {
        break missingId;
      }

      id = R.id.tr_intensityRow;
      TableRow trIntensityRow = ViewBindings.findChildViewById(rootView, id);
      if (trIntensityRow == null) {
        break missingId;
      }

      id = R.id.tr_pulseAndCaloriesRow;
      TableRow trPulseAndCaloriesRow = ViewBindings.findChildViewById(rootView, id);
      if (trPulseAndCaloriesRow == null) {
        break missingId;
      }

      id = R.id.tr_tonnageRow;
      TableRow trTonnageRow = ViewBindings.findChildViewById(rootView, id);
      if (trTonnageRow == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDistance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvEffort;
      TextView tvEffort = ViewBindings.findChildViewById(rootView, id);
      if (tvEffort == null) {
        break missingId;
      }

      id = R.id.tv_esr;
      TextView tvEsr = ViewBindings.findChildViewById(rootView, id);
      if (tvEsr == null) {
        break missingId;
      }

      id = R.id.tvIntensity;
      TextView tvIntensity = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensity == null) {
        break missingId;
      }

      id = R.id.tv_landmark;
      TextView tvLandmark = ViewBindings.findChildViewById(rootView, id);
      if (tvLandmark == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_pulseAndCalories;
      TextView tvPulseAndCalories = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseAndCalories == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTonnage;
      TextView tvTonnage = ViewBindings.findChildViewById(rootView, id);
      if (tvTonnage == null) {
        break missingId;
      }

      // rootView fills two parameters: the private root field and the public nsvRoot field.
      return new FragmentWorkoutBinding((NestedScrollView) rootView, btnFinish, btnStartPlanned,
          chFromStartWorkout, cvComment, ibStatisticsMore, binding_incHint, llActionsSection,
          llInfoArea, llStatSection, nsvRoot, rvItems, trDistanceRow, trDurationRow, trEffortRow,
          trIntensityRow, trPulseAndCaloriesRow, trTonnageRow, tvDate, tvDistance, tvDuration,
          tvEffort, tvEsr, tvIntensity, tvLandmark, tvName, tvPulseAndCalories, tvStatus, tvTime,
          tvTonnage);
    }
    // Reached only through a break, with id still holding the failed lookup. getResourceName turns
    // that integer into its readable resource name, so the message shows a name rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown for a missing view, so bind either returns a complete
    // binding or throws. Callers never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
