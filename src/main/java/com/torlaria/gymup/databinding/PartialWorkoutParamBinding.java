/*
 * Gives typed access to the three text views of the partial_workout_param layout. inflate builds
 * the tree and hands its root to bind, which finds tv_diff, tv_title and tv_value by id and builds
 * the binding only when all three exist; the first one absent, in that order, is named in a
 * NullPointerException. The binding sets no text itself.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Binding for R.layout.partial_workout_param: one result row (title, value, difference to the previous workout).
 */
public final class PartialWorkoutParamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDiff;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  private PartialWorkoutParamBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDiff, @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.tvDiff = tvDiff;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialWorkoutParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialWorkoutParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below, so the layout root, not the
    // parent, reaches bind, and attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.partial_workout_param, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialWorkoutParamBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_diff;
      TextView tvDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvDiff == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PartialWorkoutParamBinding((LinearLayout) rootView, tvDiff, tvTitle, tvValue);
    }
    // Reached only by a break, so id holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
