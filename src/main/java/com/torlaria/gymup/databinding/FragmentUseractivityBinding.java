/*
 * Gives typed access to the views of the fragment_useractivity layout under a ScrollView root:
 * five FrameLayouts, three ImageViews, two LinearLayouts and fifteen TextViews. The inflate
 * methods build the tree and hand it to bind, which resolves all twenty-five children by id in a
 * fixed order and either returns a complete binding or throws for the first child that is absent.
 * No partial binding is ever returned, so callers can use every public field without null checks.
 * The fields are final and are filled once through the private constructor.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

@SuppressWarnings("unused")
public final class FragmentUseractivityBinding implements ViewBinding {
  /**
   * Outermost view, returned by getRoot. It is the same object as stubIdForScrollAutoSaving.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The first of five FrameLayout fields (calories, duration, effort, intensity, tonnage). Each is
   * resolved by its own id, and bind requires all of them.
   */
  @NonNull
  public final FrameLayout flGraphCalories;

  @NonNull
  public final FrameLayout flGraphDuration;

  @NonNull
  public final FrameLayout flGraphEffort;

  @NonNull
  public final FrameLayout flGraphIntensity;

  @NonNull
  public final FrameLayout flGraphTonnage;

  /**
   * Three ImageViews, also required; a layout missing any of them makes bind throw rather than
   * return.
   */
  @NonNull
  public final ImageView ivClearDates;

  @NonNull
  public final ImageView ivClearDay;

  @NonNull
  public final ImageView ivClearProgram;

  @NonNull
  public final LinearLayout llCustomDates;

  @NonNull
  public final LinearLayout llDaySection;

  /**
   * Not looked up by id: bind sets it to the root itself, cast to ScrollView.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  /**
   * The fifteen TextView fields from here on are in alphabetical order, and bind checks them in
   * that same order.
   */
  @NonNull
  public final TextView tvAvgDuration;

  @NonNull
  public final TextView tvAvgTonnage;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvExercises;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvProgram;

  @NonNull
  public final TextView tvReps;

  @NonNull
  public final TextView tvSets;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvTotalCalories;

  @NonNull
  public final TextView tvTotalDistance;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final TextView tvTotalTonnage;

  @NonNull
  public final TextView tvWorkouts;

  /**
   * Receives every view already resolved and non-null. Many parameters share the TextView type, so
   * if two arguments were swapped in bind the code would still compile and the fields would point
   * at the wrong views.
   */
  private FragmentUseractivityBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout flGraphCalories, @NonNull FrameLayout flGraphDuration,
      @NonNull FrameLayout flGraphEffort, @NonNull FrameLayout flGraphIntensity,
      @NonNull FrameLayout flGraphTonnage, @NonNull ImageView ivClearDates,
      @NonNull ImageView ivClearDay, @NonNull ImageView ivClearProgram,
      @NonNull LinearLayout llCustomDates, @NonNull LinearLayout llDaySection,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull TextView tvAvgDuration,
      @NonNull TextView tvAvgTonnage, @NonNull TextView tvDay, @NonNull TextView tvEndDate,
      @NonNull TextView tvExercises, @NonNull TextView tvPeriod, @NonNull TextView tvProgram,
      @NonNull TextView tvReps, @NonNull TextView tvSets, @NonNull TextView tvStartDate,
      @NonNull TextView tvTotalCalories, @NonNull TextView tvTotalDistance,
      @NonNull TextView tvTotalTime, @NonNull TextView tvTotalTonnage,
      @NonNull TextView tvWorkouts) {
    this.rootView = rootView;
    this.flGraphCalories = flGraphCalories;
    this.flGraphDuration = flGraphDuration;
    this.flGraphEffort = flGraphEffort;
    this.flGraphIntensity = flGraphIntensity;
    this.flGraphTonnage = flGraphTonnage;
    this.ivClearDates = ivClearDates;
    this.ivClearDay = ivClearDay;
    this.ivClearProgram = ivClearProgram;
    this.llCustomDates = llCustomDates;
    this.llDaySection = llDaySection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvAvgDuration = tvAvgDuration;
    this.tvAvgTonnage = tvAvgTonnage;
    this.tvDay = tvDay;
    this.tvEndDate = tvEndDate;
    this.tvExercises = tvExercises;
    this.tvPeriod = tvPeriod;
    this.tvProgram = tvProgram;
    this.tvReps = tvReps;
    this.tvSets = tvSets;
    this.tvStartDate = tvStartDate;
    this.tvTotalCalories = tvTotalCalories;
    this.tvTotalDistance = tvTotalDistance;
    this.tvTotalTime = tvTotalTime;
    this.tvTotalTonnage = tvTotalTonnage;
    this.tvWorkouts = tvWorkouts;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUseractivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attach. The root then gets no layout params from a
    // container and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUseractivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets a non-null parent supply layout params. The
    // optional attach is done separately, so bind always receives the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_useractivity, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUseractivityBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a break leaves the block, it is the id of the
    // first view found missing.
    int id;
    // Each lookup breaks out of this labeled block on null instead of throwing in place, so the
    // single throw site below serves all twenty-five lookups.
    missingId: {
      id = R.id.fl_graphCalories;
      FrameLayout flGraphCalories = ViewBindings.findChildViewById(rootView, id);
      if (flGraphCalories == null) {
        break missingId;
      }

      id = R.id.fl_graphDuration;
      FrameLayout flGraphDuration = ViewBindings.findChildViewById(rootView, id);
      if (flGraphDuration == null) {
        break missingId;
      }

      id = R.id.fl_graphEffort;
      FrameLayout flGraphEffort = ViewBindings.findChildViewById(rootView, id);
      if (flGraphEffort == null) {
        break missingId;
      }

      id = R.id.fl_graphIntensity;
      FrameLayout flGraphIntensity = ViewBindings.findChildViewById(rootView, id);
      if (flGraphIntensity == null) {
        break missingId;
      }

      id = R.id.fl_graphTonnage;
      FrameLayout flGraphTonnage = ViewBindings.findChildViewById(rootView, id);
      if (flGraphTonnage == null) {
        break missingId;
      }

      id = R.id.iv_clearDates;
      ImageView ivClearDates = ViewBindings.findChildViewById(rootView, id);
      if (ivClearDates == null) {
        break missingId;
      }

      id = R.id.iv_clearDay;
      ImageView ivClearDay = ViewBindings.findChildViewById(rootView, id);
      if (ivClearDay == null) {
        break missingId;
      }

      id = R.id.iv_clearProgram;
      ImageView ivClearProgram = ViewBindings.findChildViewById(rootView, id);
      if (ivClearProgram == null) {
        break missingId;
      }

      id = R.id.ll_customDates;
      LinearLayout llCustomDates = ViewBindings.findChildViewById(rootView, id);
      if (llCustomDates == null) {
        break missingId;
      }

      id = R.id.ll_daySection;
      LinearLayout llDaySection = ViewBindings.findChildViewById(rootView, id);
      if (llDaySection == null) {
        break missingId;
      }

      // The root is cast midway through the sequence. With a root that is not a ScrollView, the
      // ten lookups before this line still run, and a missing view among them is reported before
      // the cast can fail.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_avgDuration;
      TextView tvAvgDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgDuration == null) {
        break missingId;
      }

      id = R.id.tv_avgTonnage;
      TextView tvAvgTonnage = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgTonnage == null) {
        break missingId;
      }

      id = R.id.tv_day;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tv_endDate;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tv_exercises;
      TextView tvExercises = ViewBindings.findChildViewById(rootView, id);
      if (tvExercises == null) {
        break missingId;
      }

      id = R.id.tv_period;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tv_program;
      TextView tvProgram = ViewBindings.findChildViewById(rootView, id);
      if (tvProgram == null) {
        break missingId;
      }

      id = R.id.tv_reps;
      TextView tvReps = ViewBindings.findChildViewById(rootView, id);
      if (tvReps == null) {
        break missingId;
      }

      id = R.id.tv_sets;
      TextView tvSets = ViewBindings.findChildViewById(rootView, id);
      if (tvSets == null) {
        break missingId;
      }

      id = R.id.tv_startDate;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.tv_totalCalories;
      TextView tvTotalCalories = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCalories == null) {
        break missingId;
      }

      id = R.id.tv_totalDistance;
      TextView tvTotalDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDistance == null) {
        break missingId;
      }

      id = R.id.tv_totalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.tv_totalTonnage;
      TextView tvTotalTonnage = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTonnage == null) {
        break missingId;
      }

      id = R.id.tv_workouts;
      TextView tvWorkouts = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkouts == null) {
        break missingId;
      }

      // The root is cast again here. It yields the same object as stubIdForScrollAutoSaving, so
      // getRoot and that field always agree.
      return new FragmentUseractivityBinding((ScrollView) rootView, flGraphCalories, flGraphDuration,
          flGraphEffort, flGraphIntensity, flGraphTonnage, ivClearDates, ivClearDay, ivClearProgram,
          llCustomDates, llDaySection, stubIdForScrollAutoSaving, tvAvgDuration, tvAvgTonnage, tvDay,
          tvEndDate, tvExercises, tvPeriod, tvProgram, tvReps, tvSets, tvStartDate, tvTotalCalories,
          tvTotalDistance, tvTotalTime, tvTotalTonnage, tvWorkouts);
    }
    // getResourceName gives "package:type/entry", for example "com.torlaria.gymup:id/tv_workouts"
    // when every view except tv_workouts is found.
    String missingId = rootView.getResources().getResourceName(id);
    // The throw leaves bind, so both inflate methods pass it on too, after the views have already
    // been inflated and possibly attached to the parent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
