/*
 * Binds the LinearLayout top view of R.layout.hdr_history_filter to four required children: the
 * text views tvPeriod and tvDay and the image views ivClearPeriod and ivClearDay. Both inflate
 * overloads end in bind, which looks up the four ids in a fixed order and builds the binding only
 * when all are found, so no field is ever null.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Binding for R.layout.hdr_history_filter, the period and program-day filter above the exercise history list.
 */
public final class HdrHistoryFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClearDay;

  @NonNull
  public final ImageView ivClearPeriod;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvPeriod;

  /**
   * Called only from bind with views already checked for null. The two ImageView and two TextView
   * parameters share types, so swapping arguments would still compile and silently cross the
   * wiring.
   */
  private HdrHistoryFilterBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClearDay, @NonNull ImageView ivClearPeriod, @NonNull TextView tvDay, @NonNull TextView tvPeriod) {
    this.rootView = rootView;
    this.ivClearDay = ivClearDay;
    this.ivClearPeriod = ivClearPeriod;
    this.tvDay = tvDay;
    this.tvPeriod = tvPeriod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HdrHistoryFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HdrHistoryFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout's LinearLayout, not the parent; a true
    // attachToParent then adds it explicitly and needs a non-null parent.
    View root = inflater.inflate(R.layout.hdr_history_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HdrHistoryFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_clearDay;
      ImageView ivClearDay = ViewBindings.findChildViewById(rootView, id);
      if (ivClearDay == null) {
        break missingId;
      }

      id = R.id.iv_clearPeriod;
      ImageView ivClearPeriod = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPeriod == null) {
        break missingId;
      }

      id = R.id.tv_day;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tv_period;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      return new HdrHistoryFilterBinding((LinearLayout) rootView, ivClearDay, ivClearPeriod, tvDay, tvPeriod);
    }
    // Lookups stop at the first miss. If tv_day is absent, iv_clearDay and iv_clearPeriod were
    // found, tv_period is never searched, and the message names id/tv_day.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
