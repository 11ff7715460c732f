/*
 * Binds the superset rest layout, a LinearLayout root holding an image button, an image view,
 * three nested LinearLayouts and seven text views. It requires the same twelve ids as the plain
 * rest binding but inflates R.layout.partial_rest_superset, so both layouts must define every one
 * of them. Both inflate overloads pass the tree to bind. bind checks the ids in field order and
 * throws on the first missing one. The root doubles as llRestSection.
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

public final class PartialRestSupersetBinding implements ViewBinding {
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
   * Holds the root view, not a child; bind assigns it by cast.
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

  /**
   * Only bind calls this, in the same parameter order as the fields are declared, after each
   * searched view was found non-null.
   */
  private PartialRestSupersetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton ibRestTimesMore, @NonNull ImageView ivRestTooltip,
      @NonNull LinearLayout llRestAfterExercise, @NonNull LinearLayout llRestAfterWarming,
      @NonNull LinearLayout llRestAfterWorking, @NonNull LinearLayout llRestSection,
      @NonNull TextView tvRestAfterExercise, @NonNull TextView tvRestAfterExerciseTitle,
      @NonNull TextView tvRestAfterWarming, @NonNull TextView tvRestAfterWarmingTitle,
      @NonNull TextView tvRestAfterWorking, @NonNull TextView tvRestAfterWorkingTitle,
      @NonNull TextView tvRestsTitle) {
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
  public static PartialRestSupersetBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialRestSupersetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false gives back the inflated root rather than the parent; the later addView needs
    // the parent to be non-null.
    View root = inflater.inflate(R.layout.partial_rest_superset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialRestSupersetBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // If ll_restAfterWorking is missing, four lookups succeed first, id stays at
      // R.id.ll_restAfterWorking, and the root cast plus all seven text view lookups are skipped.
      id = R.id.ib_restTimesMore;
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

      // No search and no break here. If the root is not a LinearLayout, the cast throws
      // ClassCastException before the text views are checked.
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

      // When this final lookup succeeds, all twelve children are present.
      id = R.id.tv_restsTitle;
      TextView tvRestsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRestsTitle == null) {
        break missingId;
      }

      // The root appears twice among the arguments, as rootView and as llRestSection.
      return new PartialRestSupersetBinding((LinearLayout) rootView, ibRestTimesMore, ivRestTooltip,
          llRestAfterExercise, llRestAfterWarming, llRestAfterWorking, llRestSection,
          tvRestAfterExercise, tvRestAfterExerciseTitle, tvRestAfterWarming, tvRestAfterWarmingTitle,
          tvRestAfterWorking, tvRestAfterWorkingTitle, tvRestsTitle);
    }
    // id was set just before the lookup that returned null, so getResourceName turns it into the
    // missing view's package:id/entry name for the exception.
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
