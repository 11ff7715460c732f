/*
 * Exposes the nine views of the item_past_result layout, an info ImageButton and eight TextViews,
 * as public final fields on a LinearLayout root. inflate turns the layout into views and passes
 * the root to bind. bind walks a labeled block of lookups, each storing its ID in id before
 * searching, so the block either ends in the constructor or breaks out to the single throw below
 * it. The binding holds no other state.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ItemPastResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibInfo;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvProgramDay;

  @NonNull
  public final TextView tvReps;

  @NonNull
  public final TextView tvStat;

  @NonNull
  public final TextView tvStrategy;

  @NonNull
  public final TextView tvSupersetIndicator;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWorkoutName;

  /**
   * Private, so instances come only through bind, which has already checked all nine views. The
   * constructor stores the references without checking them.
   */
  private ItemPastResultBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibInfo,
      @NonNull TextView tvComment, @NonNull TextView tvProgramDay, @NonNull TextView tvReps,
      @NonNull TextView tvStat, @NonNull TextView tvStrategy,
      @NonNull TextView tvSupersetIndicator, @NonNull TextView tvTitle,
      @NonNull TextView tvWorkoutName) {
    this.rootView = rootView;
    this.ibInfo = ibInfo;
    this.tvComment = tvComment;
    this.tvProgramDay = tvProgramDay;
    this.tvReps = tvReps;
    this.tvStat = tvStat;
    this.tvStrategy = tvStrategy;
    this.tvSupersetIndicator = tvSupersetIndicator;
    this.tvTitle = tvTitle;
    this.tvWorkoutName = tvWorkoutName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPastResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the root is built without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPastResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The add happens afterwards so that bind
    // still receives the inflated root itself rather than the parent.
    View root = inflater.inflate(R.layout.item_past_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPastResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id must be assigned before each lookup. The code after the block reads it to build the
    // message, and Java requires it to be definitely assigned there.
    missingId: {
      // Lookups follow the field order. With tv_stat and tv_title both absent, the break after
      // tv_stat leaves id at tv_stat, so only that ID is reported.
      id = R.id.ib_info;
      ImageButton ibInfo = ViewBindings.findChildViewById(rootView, id);
      if (ibInfo == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_programDay;
      TextView tvProgramDay = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramDay == null) {
        break missingId;
      }

      id = R.id.tv_reps;
      TextView tvReps = ViewBindings.findChildViewById(rootView, id);
      if (tvReps == null) {
        break missingId;
      }

      id = R.id.tv_stat;
      TextView tvStat = ViewBindings.findChildViewById(rootView, id);
      if (tvStat == null) {
        break missingId;
      }

      id = R.id.tv_strategy;
      TextView tvStrategy = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategy == null) {
        break missingId;
      }

      id = R.id.tv_supersetIndicator;
      TextView tvSupersetIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvSupersetIndicator == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_workoutName;
      TextView tvWorkoutName = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkoutName == null) {
        break missingId;
      }

      return new ItemPastResultBinding((LinearLayout) rootView, ibInfo, tvComment, tvProgramDay,
          tvReps, tvStat, tvStrategy, tvSupersetIndicator, tvTitle, tvWorkoutName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so callers need no throws clause and a
    // missing view ends the inflate or bind call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
