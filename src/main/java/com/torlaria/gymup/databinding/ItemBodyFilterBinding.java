/*
 * Wraps the item_body_filter layout so callers reach its two ImageViews and four TextViews as
 * typed fields instead of repeated id lookups. Both inflate overloads end in bind, and bind can
 * also be called on a root that was inflated elsewhere. bind searches for each child by id in a
 * fixed order and builds the object only when all six are found. The first id that is not found
 * stops the search and is reported by its resource name.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ItemBodyFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivClearDates;

  @NonNull
  public final ImageView ivClearGroupping;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvGroupBy;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvStartDate;

  /**
   * Private, so instances come only from bind, which passes a view for every field; callers can
   * therefore use the fields without null checks.
   */
  private ItemBodyFilterBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClearDates,
      @NonNull ImageView ivClearGroupping, @NonNull TextView tvEndDate,
      @NonNull TextView tvGroupBy, @NonNull TextView tvPeriod, @NonNull TextView tvStartDate) {
    this.rootView = rootView;
    this.ivClearDates = ivClearDates;
    this.ivClearGroupping = ivClearGroupping;
    this.tvEndDate = tvEndDate;
    this.tvGroupBy = tvGroupBy;
    this.tvPeriod = tvPeriod;
    this.tvStartDate = tvStartDate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBodyFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means the view is created detached and its root layout
    // params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBodyFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view afterwards, so bind receives the
    // layout's own root rather than the parent; attachToParent true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_body_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBodyFilterBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that was not found,
    // which the code after the block then names.
    missingId: {
      id = R.id.iv_clearDates;
      ImageView ivClearDates = ViewBindings.findChildViewById(rootView, id);
      if (ivClearDates == null) {
        break missingId;
      }

      id = R.id.iv_clearGroupping;
      ImageView ivClearGroupping = ViewBindings.findChildViewById(rootView, id);
      if (ivClearGroupping == null) {
        break missingId;
      }

      id = R.id.tv_endDate;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tv_groupBy;
      TextView tvGroupBy = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupBy == null) {
        break missingId;
      }

      id = R.id.tv_period;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tv_startDate;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ItemBodyFilterBinding((FrameLayout) rootView, ivClearDates, ivClearGroupping,
          tvEndDate, tvGroupBy, tvPeriod, tvStartDate);
    }
    // Example: if tv_period is absent, id is R.id.tv_period and the message ends with its full
    // name in package:id/tv_period form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
