/*
 * Binds the layout_timers layout, which holds three TimerElementView widgets, two image buttons
 * and five divider views under a ConstraintLayout root. inflate builds the view tree from the
 * layout resource and passes the root to bind. bind looks up ten children by id in a fixed order
 * and stores each in a local. Only after all ten are found does it call the private constructor,
 * which fills the final public fields. If any lookup returns null, the labelled block is left and
 * a NullPointerException names that id.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.main.presentation.activity.widget.TimerElementView;

public final class LayoutTimersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibHide;

  @NonNull
  public final ImageButton ibToggleAlarm;

  /**
   * The binding only stores these timer element references and calls nothing on them.
   */
  @NonNull
  public final TimerElementView tevFromAddingLastSet;

  @NonNull
  public final TimerElementView tevFromFinishLastExercise;

  @NonNull
  public final TimerElementView tevFromStartWorkout;

  @NonNull
  public final View viBottomDivider;

  @NonNull
  public final View viDivider3;

  @NonNull
  public final View viDivider4;

  @NonNull
  public final View viDivider5;

  @NonNull
  public final View viTopDivider;

  /**
   * The constructor is private, so instances come only from bind, which makes sure every argument
   * is non-null before calling it.
   */
  private LayoutTimersBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton ibHide,
      @NonNull ImageButton ibToggleAlarm, @NonNull TimerElementView tevFromAddingLastSet,
      @NonNull TimerElementView tevFromFinishLastExercise,
      @NonNull TimerElementView tevFromStartWorkout, @NonNull View viBottomDivider,
      @NonNull View viDivider3, @NonNull View viDivider4, @NonNull View viDivider5,
      @NonNull View viTopDivider) {
    this.rootView = rootView;
    this.ibHide = ibHide;
    this.ibToggleAlarm = ibToggleAlarm;
    this.tevFromAddingLastSet = tevFromAddingLastSet;
    this.tevFromFinishLastExercise = tevFromFinishLastExercise;
    this.tevFromStartWorkout = tevFromStartWorkout;
    this.viBottomDivider = viBottomDivider;
    this.viDivider3 = viDivider3;
    this.viDivider4 = viDivider4;
    this.viDivider5 = viDivider5;
    this.viTopDivider = viTopDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTimersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTimersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root. With true, inflate
    // would return the parent instead, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.layout_timers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTimersBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name is reported.
    int id;
    missingId: {
      // The ten lookups run in this order: the buttons, then the three timer elements, then the
      // dividers. The first null stops the chain, so a missing vi_topDivider is reported only once
      // the nine earlier ids are all present.
      id = R.id.ib_hide;
      ImageButton ibHide = ViewBindings.findChildViewById(rootView, id);
      if (ibHide == null) {
        break missingId;
      }

      id = R.id.ib_toggleAlarm;
      ImageButton ibToggleAlarm = ViewBindings.findChildViewById(rootView, id);
      if (ibToggleAlarm == null) {
        break missingId;
      }

      // The lookup result is assigned straight to TimerElementView. A view with this id but of
      // another type would therefore fail with ClassCastException rather than the missing-view
      // message.
      id = R.id.tev_fromAddingLastSet;
      TimerElementView tevFromAddingLastSet = ViewBindings.findChildViewById(rootView, id);
      if (tevFromAddingLastSet == null) {
        break missingId;
      }

      id = R.id.tev_fromFinishLastExercise;
      TimerElementView tevFromFinishLastExercise = ViewBindings.findChildViewById(rootView, id);
      if (tevFromFinishLastExercise == null) {
        break missingId;
      }

      id = R.id.tev_fromStartWorkout;
      TimerElementView tevFromStartWorkout = ViewBindings.findChildViewById(rootView, id);
      if (tevFromStartWorkout == null) {
        break missingId;
      }

      id = R.id.vi_bottomDivider;
      View viBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (viBottomDivider == null) {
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

      id = R.id.vi_divider5;
      View viDivider5 = ViewBindings.findChildViewById(rootView, id);
      if (viDivider5 == null) {
        break missingId;
      }

      id = R.id.vi_topDivider;
      View viTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (viTopDivider == null) {
        break missingId;
      }

      // This line is reached only when all ten locals are non-null. The root is cast here, so a
      // non-ConstraintLayout root is detected last.
      return new LayoutTimersBinding((ConstraintLayout) rootView, ibHide, ibToggleAlarm,
          tevFromAddingLastSet, tevFromFinishLastExercise, tevFromStartWorkout, viBottomDivider,
          viDivider3, viDivider4, viDivider5, viTopDivider);
    }
    // id still holds whichever lookup failed, since each assignment comes before its check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
