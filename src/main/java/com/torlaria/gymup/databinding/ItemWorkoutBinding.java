/*
 * Holds typed references to the views of the item_workout layout: a LinearLayout root with a
 * chronometer and six text views. inflate builds the tree, optionally adds it to a parent and then
 * calls bind. bind resolves the seven children by ID in a fixed order, returning a holder with
 * every field set or throwing a NullPointerException that names the first absent ID. Callers reach
 * the children through the public final fields and the root through getRoot.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ItemWorkoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A Chronometer, so its running time is driven through this reference rather than set as text.
   */
  @NonNull
  public final Chronometer chFromStartWorkout;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvLandmark;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStat;

  @NonNull
  public final TextView tvTime;

  /**
   * Private; instances come only from bind after all seven lookups have succeeded.
   */
  private ItemWorkoutBinding(@NonNull LinearLayout rootView,
      @NonNull Chronometer chFromStartWorkout, @NonNull TextView tvComment,
      @NonNull TextView tvDate, @NonNull TextView tvLandmark, @NonNull TextView tvName,
      @NonNull TextView tvStat, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.chFromStartWorkout = chFromStartWorkout;
    this.tvComment = tvComment;
    this.tvDate = tvDate;
    this.tvLandmark = tvLandmark;
    this.tvName = tvName;
    this.tvStat = tvStat;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the item root; the parent, when given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_workout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.ch_fromStartWorkout;
      Chronometer chFromStartWorkout = ViewBindings.findChildViewById(rootView, id);
      if (chFromStartWorkout == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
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

      id = R.id.tv_stat;
      TextView tvStat = ViewBindings.findChildViewById(rootView, id);
      if (tvStat == null) {
        break missingId;
      }

      // Uses the resource ID tvTime exactly as written, so the layout must declare that ID and not
      // a form such as tv_time, or this lookup fails.
      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; a root that is not a LinearLayout fails the
      // cast.
      return new ItemWorkoutBinding((LinearLayout) rootView, chFromStartWorkout, tvComment, tvDate,
          tvLandmark, tvName, tvStat, tvTime);
    }
    // The failing ID is turned into its resource name so the message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
