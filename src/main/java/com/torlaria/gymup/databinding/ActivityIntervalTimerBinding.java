/*
 * Binds the activity_interval_timer layout: a FrameLayout root holding a LinearLayout, a ListView,
 * a MaterialToolbar and a TextView, each kept in a final field. inflate leads into bind, which
 * looks the four children up beneath the root before the private constructor runs, so no field is
 * ever null.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityIntervalTimerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not a child: bind assigns the root view itself here, so flRoot and getRoot() return the same
   * object.
   */
  @NonNull
  public final FrameLayout flRoot;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final ListView lvIntervals;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvLeftTime;

  private ActivityIntervalTimerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flRoot,
      @NonNull LinearLayout llContent, @NonNull ListView lvIntervals,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvLeftTime) {
    this.rootView = rootView;
    this.flRoot = flRoot;
    this.llContent = llContent;
    this.lvIntervals = lvIntervals;
    this.toolbar = toolbar;
    this.tvLeftTime = tvLeftTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntervalTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntervalTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root; with true it would return
    // the parent, and the cast in bind would act on the wrong view.
    View root = inflater.inflate(R.layout.activity_interval_timer, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntervalTimerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before any missing-view check, and there is no ID to report for the
      // root.
      FrameLayout flRoot = (FrameLayout) rootView;

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.lv_intervals;
      ListView lvIntervals = ViewBindings.findChildViewById(rootView, id);
      if (lvIntervals == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // tv_leftTime is checked last because the ID names run in ASCII order; if it and toolbar are
      // both absent, toolbar is the one reported.
      id = R.id.tv_leftTime;
      TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTime == null) {
        break missingId;
      }

      return new ActivityIntervalTimerBinding((FrameLayout) rootView, flRoot, llContent, lvIntervals,
          toolbar, tvLeftTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
