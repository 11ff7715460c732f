/*
 * Inflates or wraps the rest-section layout and exposes its views as typed final fields. Both
 * inflate overloads end in bind, which looks up each required child by id. If one is absent, bind
 * throws with that id's resource name; otherwise it builds the binding through the private
 * constructor. The root LinearLayout is held twice, as rootView and as llRestSection, so both
 * fields name the same view.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Instances are created only through bind, so every field is non-null once an instance exists.
 */
public final class PartialRest2Binding implements ViewBinding {
  /**
   * Returned by getRoot; this is the same object as llRestSection.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibRestTimesMore;

  @NonNull
  public final ImageView ivRestTooltip;

  @NonNull
  public final LinearLayout llRestAfterExercise;

  @NonNull
  public final LinearLayout llRestAfterWarming;

  @NonNull
  public final LinearLayout llRestAfterWorking;

  /**
   * Not filled by a child lookup: bind stores the root view itself here.
   */
  @NonNull
  public final LinearLayout llRestSection;

  @NonNull
  public final TextView tvRestAfterExercise;

  @NonNull
  public final TextView tvRestAfterExerciseTitle;

  @NonNull
  public final TextView tvRestAfterWarming;

  @NonNull
  public final TextView tvRestAfterWarmingTitle;

  @NonNull
  public final TextView tvRestAfterWorking;

  @NonNull
  public final TextView tvRestAfterWorkingTitle;

  @NonNull
  public final TextView tvRestsTitle;

  private PartialRest2Binding(@NonNull LinearLayout rootView, @NonNull ImageButton ibRestTimesMore,
      @NonNull ImageView ivRestTooltip, @NonNull LinearLayout llRestAfterExercise,
      @NonNull LinearLayout llRestAfterWarming, @NonNull LinearLayout llRestAfterWorking,
      @NonNull LinearLayout llRestSection, @NonNull TextView tvRestAfterExercise,
      @NonNull TextView tvRestAfterExerciseTitle, @NonNull TextView tvRestAfterWarming,
      @NonNull TextView tvRestAfterWarmingTitle, @NonNull TextView tvRestAfterWorking,
      @NonNull TextView tvRestAfterWorkingTitle, @NonNull TextView tvRestsTitle) {
    this.rootView = rootView;
    this.ibRestTimesMore = ibRestTimesMore;
    this.ivRestTooltip = ivRestTooltip;
    this.llRestAfterExercise = llRestAfterExercise;
    this.llRestAfterWarming = llRestAfterWarming;
    this.llRestAfterWorking = llRestAfterWorking;
    this.llRestSection = llRestSection;
    this.tvRestAfterExercise = tvRestAfterExercise;
    this.tvRestAfterExerciseTitle = tvRestAfterExerciseTitle;
    this.tvRestAfterWarming = tvRestAfterWarming;
    this.tvRestAfterWarmingTitle = tvRestAfterWarmingTitle;
    this.tvRestAfterWorking = tvRestAfterWorking;
    this.tvRestAfterWorkingTitle = tvRestAfterWorkingTitle;
    this.tvRestsTitle = tvRestsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialRest2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialRest2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent still supplies layout params during
    // inflation while the add happens explicitly below. A true attachToParent needs a non-null
    // parent, because addView is called on it.
    View root = inflater.inflate(R.layout.partial_rest2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated root goes through the same lookups whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static PartialRest2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each failed lookup breaks out with id still set to the view that was not found. For example,
    // if iv_restTooltip is absent, the ImageButton check has already passed, id holds
    // R.id.iv_restTooltip, and no later view is searched.
    missingId: {
      id = R.id.ib_restTimesMore;
      // findChildViewById searches the views under rootView for this id and returns null when none
      // matches.
      ImageButton ibRestTimesMore = ViewBindings.findChildViewById(rootView, id);
      if (ibRestTimesMore == null) {
        break missingId;
      }

      id = R.id.iv_restTooltip;
      ImageView ivRestTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivRestTooltip == null) {
        break missingId;
      }

      id = R.id.ll_restAfterExercise;
      LinearLayout llRestAfterExercise = ViewBindings.findChildViewById(rootView, id);
      if (llRestAfterExercise == null) {
        break missingId;
      }

      id = R.id.ll_restAfterWarming;
      LinearLayout llRestAfterWarming = ViewBindings.findChildViewById(rootView, id);
      if (llRestAfterWarming == null) {
        break missingId;
      }

      id = R.id.ll_restAfterWorking;
      LinearLayout llRestAfterWorking = ViewBindings.findChildViewById(rootView, id);
      if (llRestAfterWorking == null) {
        break missingId;
      }

      // Takes the root itself rather than a child, so a root that is not a LinearLayout fails here
      // with ClassCastException instead of the missing-view error.
      LinearLayout llRestSection = (LinearLayout) rootView;

      id = R.id.tv_restAfterExercise;
      TextView tvRestAfterExercise = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterExercise == null) {
        break missingId;
      }

      id = R.id.tv_restAfterExerciseTitle;
      TextView tvRestAfterExerciseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterExerciseTitle == null) {
        break missingId;
      }

      id = R.id.tv_restAfterWarming;
      TextView tvRestAfterWarming = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterWarming == null) {
        break missingId;
      }

      id = R.id.tv_restAfterWarmingTitle;
      TextView tvRestAfterWarmingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterWarmingTitle == null) {
        break missingId;
      }

      id = R.id.tv_restAfterWorking;
      TextView tvRestAfterWorking = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterWorking == null) {
        break missingId;
      }

      id = R.id.tv_restAfterWorkingTitle;
      TextView tvRestAfterWorkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterWorkingTitle == null) {
        break missingId;
      }

      id = R.id.tv_restsTitle;
      TextView tvRestsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRestsTitle == null) {
        break missingId;
      }

      // Reached only when all twelve child lookups returned a view.
      return new PartialRest2Binding((LinearLayout) rootView, ibRestTimesMore, ivRestTooltip,
          llRestAfterExercise, llRestAfterWarming, llRestAfterWorking, llRestSection,
          tvRestAfterExercise, tvRestAfterExerciseTitle, tvRestAfterWarming,
          tvRestAfterWarmingTitle, tvRestAfterWorking, tvRestAfterWorkingTitle, tvRestsTitle);
    }
    // Turns the numeric id into its full resource name so the exception message names the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
