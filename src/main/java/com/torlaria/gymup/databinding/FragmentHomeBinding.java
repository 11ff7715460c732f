/*
 * Turns an inflated fragment_home view tree into one object with typed references to 25 child
 * views found by ID, plus the scrolling root itself. Both inflate overloads end in bind. bind
 * searches for the IDs in a fixed order and builds the instance only when every one is present;
 * otherwise it throws a NullPointerException naming the first missing ID. All fields are final and
 * set once in the private constructor, so a binding keeps pointing at the tree it was built from.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Exposed through getRoot to satisfy ViewBinding; it refers to the same NestedScrollView as
   * nsvRoot, because bind casts the root once for each.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnSuggestionAction;

  @NonNull
  public final MaterialButton btnWorkoutAction;

  @NonNull
  public final FrameLayout flCalendar;

  @NonNull
  public final FrameLayout flGraphs;

  @NonNull
  public final FrameLayout flMuscleHeader;

  @NonNull
  public final FrameLayout flStatHeader;

  @NonNull
  public final FrameLayout flWorkout;

  @NonNull
  public final FrameLayout flWorkoutHeader;

  @NonNull
  public final ImageView ivClose;

  /**
   * Typed as CircleImageView, so the iv_image view in this layout must be of that class. Otherwise
   * the assignment in bind fails with a ClassCastException instead of the missing-ID error.
   */
  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final ImageView ivMuscleScheme;

  @NonNull
  public final LinearLayout llMotivationSection;

  /**
   * Its type is ConstraintLayout, unlike the other two ll fields, which are LinearLayout. bind
   * assigns the found view to this type, so changing the layout or this field without the other
   * causes a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout llSuggestionSection;

  @NonNull
  public final LinearLayout llWorkoutSection;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvExercises;

  @NonNull
  public final TextView tvLoadedMusclesTitle;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvPhrase;

  @NonNull
  public final TextView tvReps;

  @NonNull
  public final TextView tvSets;

  @NonNull
  public final TextView tvStatisticsPeriod;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWorkoutTitle;

  @NonNull
  public final TextView tvWorkouts;

  /**
   * Every argument comes from bind after a null check or, for rootView and nsvRoot, from casting
   * the root, so all fields are non-null once built. Many parameters share a type, so order
   * matters: swapping two TextView arguments still compiles but wires the wrong views.
   */
  private FragmentHomeBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnSuggestionAction, @NonNull MaterialButton btnWorkoutAction,
      @NonNull FrameLayout flCalendar, @NonNull FrameLayout flGraphs,
      @NonNull FrameLayout flMuscleHeader, @NonNull FrameLayout flStatHeader,
      @NonNull FrameLayout flWorkout, @NonNull FrameLayout flWorkoutHeader,
      @NonNull ImageView ivClose, @NonNull CircleImageView ivImage,
      @NonNull ImageView ivMuscleScheme, @NonNull LinearLayout llMotivationSection,
      @NonNull ConstraintLayout llSuggestionSection, @NonNull LinearLayout llWorkoutSection,
      @NonNull NestedScrollView nsvRoot, @NonNull TextView tvAuthor, @NonNull TextView tvExercises,
      @NonNull TextView tvLoadedMusclesTitle, @NonNull TextView tvMsg, @NonNull TextView tvPhrase,
      @NonNull TextView tvReps, @NonNull TextView tvSets, @NonNull TextView tvStatisticsPeriod,
      @NonNull TextView tvTitle, @NonNull TextView tvWorkoutTitle, @NonNull TextView tvWorkouts) {
    this.rootView = rootView;
    this.btnSuggestionAction = btnSuggestionAction;
    this.btnWorkoutAction = btnWorkoutAction;
    this.flCalendar = flCalendar;
    this.flGraphs = flGraphs;
    this.flMuscleHeader = flMuscleHeader;
    this.flStatHeader = flStatHeader;
    this.flWorkout = flWorkout;
    this.flWorkoutHeader = flWorkoutHeader;
    this.ivClose = ivClose;
    this.ivImage = ivImage;
    this.ivMuscleScheme = ivMuscleScheme;
    this.llMotivationSection = llMotivationSection;
    this.llSuggestionSection = llSuggestionSection;
    this.llWorkoutSection = llWorkoutSection;
    this.nsvRoot = nsvRoot;
    this.tvAuthor = tvAuthor;
    this.tvExercises = tvExercises;
    this.tvLoadedMusclesTitle = tvLoadedMusclesTitle;
    this.tvMsg = tvMsg;
    this.tvPhrase = tvPhrase;
    this.tvReps = tvReps;
    this.tvSets = tvSets;
    this.tvStatisticsPeriod = tvStatisticsPeriod;
    this.tvTitle = tvTitle;
    this.tvWorkoutTitle = tvWorkoutTitle;
    this.tvWorkouts = tvWorkouts;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes null and false, so the root is left unattached and gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false, so parent only supplies layout
   * parameters and addView does the attaching. parent must be non-null whenever attachToParent is
   * true.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree matches fragment_home, not just one produced by inflate. The root
   * itself must be a NestedScrollView.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Each step sets id before the search, so if the lookup returns null, the break leaves id
      // naming the view that was not found.
      id = R.id.btn_suggestionAction;
      MaterialButton btnSuggestionAction = ViewBindings.findChildViewById(rootView, id);
      if (btnSuggestionAction == null) {
        break missingId;
      }

      id = R.id.btn_workoutAction;
      MaterialButton btnWorkoutAction = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkoutAction == null) {
        break missingId;
      }

      id = R.id.fl_calendar;
      FrameLayout flCalendar = ViewBindings.findChildViewById(rootView, id);
      if (flCalendar == null) {
        break missingId;
      }

      id = R.id.fl_graphs;
      FrameLayout flGraphs = ViewBindings.findChildViewById(rootView, id);
      if (flGraphs == null) {
        break missingId;
      }

      id = R.id.fl_muscleHeader;
      FrameLayout flMuscleHeader = ViewBindings.findChildViewById(rootView, id);
      if (flMuscleHeader == null) {
        break missingId;
      }

      id = R.id.fl_statHeader;
      FrameLayout flStatHeader = ViewBindings.findChildViewById(rootView, id);
      if (flStatHeader == null) {
        break missingId;
      }

      id = R.id.fl_workout;
      FrameLayout flWorkout = ViewBindings.findChildViewById(rootView, id);
      if (flWorkout == null) {
        break missingId;
      }

      id = R.id.fl_workoutHeader;
      FrameLayout flWorkoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (flWorkoutHeader == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_muscleScheme;
      ImageView ivMuscleScheme = ViewBindings.findChildViewById(rootView, id);
      if (ivMuscleScheme == null) {
        break missingId;
      }

      id = R.id.ll_motivationSection;
      LinearLayout llMotivationSection = ViewBindings.findChildViewById(rootView, id);
      if (llMotivationSection == null) {
        break missingId;
      }

      id = R.id.ll_suggestionSection;
      ConstraintLayout llSuggestionSection = ViewBindings.findChildViewById(rootView, id);
      if (llSuggestionSection == null) {
        break missingId;
      }

      id = R.id.ll_workoutSection;
      LinearLayout llWorkoutSection = ViewBindings.findChildViewById(rootView, id);
      if (llWorkoutSection == null) {
        break missingId;
      }

      // The root is cast only after the first 14 lookups succeed. If one of those IDs is missing,
      // the NullPointerException wins; a wrong root type surfaces as a ClassCastException only
      // when all 14 exist.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_exercises;
      TextView tvExercises = ViewBindings.findChildViewById(rootView, id);
      if (tvExercises == null) {
        break missingId;
      }

      id = R.id.tv_loadedMusclesTitle;
      TextView tvLoadedMusclesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadedMusclesTitle == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_phrase;
      TextView tvPhrase = ViewBindings.findChildViewById(rootView, id);
      if (tvPhrase == null) {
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

      id = R.id.tv_statisticsPeriod;
      TextView tvStatisticsPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvStatisticsPeriod == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_workoutTitle;
      TextView tvWorkoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkoutTitle == null) {
        break missingId;
      }

      id = R.id.tv_workouts;
      TextView tvWorkouts = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkouts == null) {
        break missingId;
      }

      // The root is cast again for rootView; both casts yield the same object as nsvRoot.
      return new FragmentHomeBinding((NestedScrollView) rootView, btnSuggestionAction, btnWorkoutAction, flCalendar, flGraphs, flMuscleHeader, flStatHeader, flWorkout, flWorkoutHeader, ivClose, ivImage, ivMuscleScheme, llMotivationSection, llSuggestionSection, llWorkoutSection, nsvRoot, tvAuthor, tvExercises, tvLoadedMusclesTitle, tvMsg, tvPhrase, tvReps, tvSets, tvStatisticsPeriod, tvTitle, tvWorkoutTitle, tvWorkouts);
    }
    // getResourceName turns the stored int back into a name of the form package:id/entry. For
    // example, a missing tv_phrase yields a message ending in id/tv_phrase.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
