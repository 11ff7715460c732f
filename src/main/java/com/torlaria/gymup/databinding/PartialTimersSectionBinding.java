/*
 * Gives code typed references to the views of the partial_timers_section layout. Either inflate
 * builds the view tree from the layout and passes its root to bind; bind alone serves a tree that
 * already exists. bind looks up each required child by id and creates the binding only when every
 * one is found, otherwise it throws naming the first absent id. The binding only holds references
 * and sets no text, listeners or chronometer state, so callers drive the timers and buttons
 * through the public fields and place getRoot on screen.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Typed handles to partial_timers_section, the old screens' strip of workout timers: three
 * chronometers, the two countdowns with their start and stop buttons, the close button and five
 * dividers, all required.
 */
public final class PartialTimersSectionBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;
  /**
   * All view fields are final and set once by the private constructor, so a binding stays tied to
   * the one tree it was bound to; a re-inflated layout needs a new binding.
   */
  @NonNull
  public final Chronometer chFromAddingLastSet;
  @NonNull
  public final Chronometer chFromFinLastExercise;
  @NonNull
  public final Chronometer chFromStartTraining;
  @NonNull
  public final ImageButton ibClose;
  @NonNull
  public final ImageButton ibStartContdownAfterExercise;
  @NonNull
  public final ImageButton ibStartCountdownAfterSet;
  @NonNull
  public final ImageButton ibStopContdownAfterExercise;
  @NonNull
  public final ImageButton ibStopCountdownAfterSet;
  /**
   * The row containers are looked up like the single views, and nothing in this class shows or
   * hides them.
   */
  @NonNull
  public final LinearLayout llFromAddingLastSetSection;
  @NonNull
  public final LinearLayout llFromFinLastExerciseSection;
  @NonNull
  public final TextView tvLeftTimeAfterExercise;
  @NonNull
  public final TextView tvLeftTimeAfterSet;
  /**
   * The five dividers are plain Views yet as required as the rest: a layout lacking any of them
   * makes bind throw.
   */
  @NonNull
  public final View viDivider0;
  @NonNull
  public final View viDivider1;
  @NonNull
  public final View viDivider2;
  @NonNull
  public final View viDivider3;
  @NonNull
  public final View viDivider4;
  /**
   * Private, so bind is the only way to an instance and every instance holds seventeen non-null
   * views.
   */
  private PartialTimersSectionBinding(@NonNull LinearLayout rootView,
      @NonNull Chronometer chFromAddingLastSet,
      @NonNull Chronometer chFromFinLastExercise,
      @NonNull Chronometer chFromStartTraining,
      @NonNull ImageButton ibClose,
      @NonNull ImageButton ibStartContdownAfterExercise,
      @NonNull ImageButton ibStartCountdownAfterSet,
      @NonNull ImageButton ibStopContdownAfterExercise,
      @NonNull ImageButton ibStopCountdownAfterSet,
      @NonNull LinearLayout llFromAddingLastSetSection,
      @NonNull LinearLayout llFromFinLastExerciseSection,
      @NonNull TextView tvLeftTimeAfterExercise,
      @NonNull TextView tvLeftTimeAfterSet,
      @NonNull View viDivider0,
      @NonNull View viDivider1,
      @NonNull View viDivider2,
      @NonNull View viDivider3,
      @NonNull View viDivider4) {
    this.rootView = rootView;
    this.chFromAddingLastSet = chFromAddingLastSet;
    this.chFromFinLastExercise = chFromFinLastExercise;
    this.chFromStartTraining = chFromStartTraining;
    this.ibClose = ibClose;
    this.ibStartContdownAfterExercise = ibStartContdownAfterExercise;
    this.ibStartCountdownAfterSet = ibStartCountdownAfterSet;
    this.ibStopContdownAfterExercise = ibStopContdownAfterExercise;
    this.ibStopCountdownAfterSet = ibStopCountdownAfterSet;
    this.llFromAddingLastSetSection = llFromAddingLastSetSection;
    this.llFromFinLastExerciseSection = llFromFinLastExerciseSection;
    this.tvLeftTimeAfterExercise = tvLeftTimeAfterExercise;
    this.tvLeftTimeAfterSet = tvLeftTimeAfterSet;
    this.viDivider0 = viDivider0;
    this.viDivider1 = viDivider1;
    this.viDivider2 = viDivider2;
    this.viDivider3 = viDivider3;
    this.viDivider4 = viDivider4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater has nothing to build the root's layout params against, so the
   * layout attributes of the root element take effect only once a caller adds the view to a
   * container.
   */
  @NonNull
  public static PartialTimersSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since the view is then added to it with addView.
   */
  @NonNull
  public static PartialTimersSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params come from the XML; attaching is left
    // to the lines below, so the inflater returns the layout root itself, not the parent, and bind
    // searches the right tree.
    View root = inflater.inflate(R.layout.partial_timers_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these ids; ViewBindings.findChildViewById searches the
   * children of rootView, not rootView itself, and the root must be a LinearLayout for the cast at
   * the end.
   */
  @NonNull
  public static PartialTimersSectionBinding bind(@NonNull View rootView) {
    // The first view that is missing ends the block, and its resource name is reported.
    int id;
    // Each lookup either goes on or jumps past the return below. The order decides the report when
    // several views are absent: if both ib_close and vi_divider4 are, the error names ib_close,
    // since it is checked first.
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the id that failed.
      id = R.id.ch_fromAddingLastSet;
      // The found view is cast to the field's type on assignment, so a view with the right id but
      // another class ends in a ClassCastException here, not in the NullPointerException below.
      Chronometer chFromAddingLastSet = ViewBindings.findChildViewById(rootView, id);
      if (chFromAddingLastSet == null) {
        break missingId;
      }

      id = R.id.ch_fromFinLastExercise;
      Chronometer chFromFinLastExercise = ViewBindings.findChildViewById(rootView, id);
      if (chFromFinLastExercise == null) {
        break missingId;
      }

      id = R.id.ch_fromStartTraining;
      Chronometer chFromStartTraining = ViewBindings.findChildViewById(rootView, id);
      if (chFromStartTraining == null) {
        break missingId;
      }

      id = R.id.ib_close;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.ib_startContdownAfterExercise;
      ImageButton ibStartContdownAfterExercise = ViewBindings.findChildViewById(rootView, id);
      if (ibStartContdownAfterExercise == null) {
        break missingId;
      }

      id = R.id.ib_startCountdownAfterSet;
      ImageButton ibStartCountdownAfterSet = ViewBindings.findChildViewById(rootView, id);
      if (ibStartCountdownAfterSet == null) {
        break missingId;
      }

      id = R.id.ib_stopContdownAfterExercise;
      ImageButton ibStopContdownAfterExercise = ViewBindings.findChildViewById(rootView, id);
      if (ibStopContdownAfterExercise == null) {
        break missingId;
      }

      id = R.id.ib_stopCountdownAfterSet;
      ImageButton ibStopCountdownAfterSet = ViewBindings.findChildViewById(rootView, id);
      if (ibStopCountdownAfterSet == null) {
        break missingId;
      }

      id = R.id.ll_fromAddingLastSetSection;
      LinearLayout llFromAddingLastSetSection = ViewBindings.findChildViewById(rootView, id);
      if (llFromAddingLastSetSection == null) {
        break missingId;
      }

      id = R.id.ll_fromFinLastExerciseSection;
      LinearLayout llFromFinLastExerciseSection = ViewBindings.findChildViewById(rootView, id);
      if (llFromFinLastExerciseSection == null) {
        break missingId;
      }

      id = R.id.tv_leftTimeAfterExercise;
      TextView tvLeftTimeAfterExercise = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTimeAfterExercise == null) {
        break missingId;
      }

      id = R.id.tv_leftTimeAfterSet;
      TextView tvLeftTimeAfterSet = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTimeAfterSet == null) {
        break missingId;
      }

      id = R.id.vi_divider0;
      View viDivider0 = ViewBindings.findChildViewById(rootView, id);
      if (viDivider0 == null) {
        break missingId;
      }

      id = R.id.vi_divider1;
      View viDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viDivider1 == null) {
        break missingId;
      }

      id = R.id.vi_divider2;
      View viDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viDivider2 == null) {
        break missingId;
      }

      id = R.id.vi_divider3;
      View viDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (viDivider3 == null) {
        break missingId;
      }

      id = R.id.vi_divider4;
      View viDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (viDivider4 == null) {
        break missingId;
      }

      return new PartialTimersSectionBinding((LinearLayout) rootView, chFromAddingLastSet, chFromFinLastExercise, chFromStartTraining, ibClose, ibStartContdownAfterExercise, ibStartCountdownAfterSet, ibStopContdownAfterExercise, ibStopCountdownAfterSet, llFromAddingLastSetSection, llFromFinLastExerciseSection, tvLeftTimeAfterExercise, tvLeftTimeAfterSet, viDivider0, viDivider1, viDivider2, viDivider3, viDivider4);
    }
    // getResourceName gives the full package:type/entry name, ending for example in id/ib_close,
    // which is easier to trace in the layout than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to recover from an incomplete layout have to catch NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
