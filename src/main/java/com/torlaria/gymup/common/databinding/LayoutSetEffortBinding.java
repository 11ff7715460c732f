/*
 * Wraps the views of the layout_set_effort resource in one object: a LinearLayout root and five
 * TextViews, each in its own final field. Both inflate methods end in bind, and bind can also be
 * called on a view inflated elsewhere. It finds every child before the private constructor runs,
 * so no instance ever holds a null view, and getRoot returns the exact view bind received.
 */
package com.torlaria.gymup.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.common.R;

public final class LayoutSetEffortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEffort1;

  @NonNull
  public final TextView tvEffort2;

  @NonNull
  public final TextView tvEffort3;

  @NonNull
  public final TextView tvEffort4;

  @NonNull
  public final TextView tvEffort5;

  private LayoutSetEffortBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEffort1,
      @NonNull TextView tvEffort2, @NonNull TextView tvEffort3, @NonNull TextView tvEffort4,
      @NonNull TextView tvEffort5) {
    this.rootView = rootView;
    this.tvEffort1 = tvEffort1;
    this.tvEffort2 = tvEffort2;
    this.tvEffort3 = tvEffort3;
    this.tvEffort4 = tvEffort4;
    this.tvEffort5 = tvEffort5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSetEffortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSetEffortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true inflate returns the parent rather than the
    // layout's root, so bind would be handed the wrong view; the parent only supplies layout
    // params here, and attaching happens just below.
    View root = inflater.inflate(R.layout.layout_set_effort, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSetEffortBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      // If both tv_effort1 and tv_effort3 are absent, only tv_effort1 is named, since the lookups
      // stop at the first miss.
      id = R.id.tv_effort1;
      TextView tvEffort1 = ViewBindings.findChildViewById(rootView, id);
      if (tvEffort1 == null) {
        break missingId;
      }

      id = R.id.tv_effort2;
      TextView tvEffort2 = ViewBindings.findChildViewById(rootView, id);
      if (tvEffort2 == null) {
        break missingId;
      }

      id = R.id.tv_effort3;
      TextView tvEffort3 = ViewBindings.findChildViewById(rootView, id);
      if (tvEffort3 == null) {
        break missingId;
      }

      id = R.id.tv_effort4;
      TextView tvEffort4 = ViewBindings.findChildViewById(rootView, id);
      if (tvEffort4 == null) {
        break missingId;
      }

      id = R.id.tv_effort5;
      TextView tvEffort5 = ViewBindings.findChildViewById(rootView, id);
      if (tvEffort5 == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, even after all
      // five children were found.
      return new LayoutSetEffortBinding((LinearLayout) rootView, tvEffort1, tvEffort2, tvEffort3,
          tvEffort4, tvEffort5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
