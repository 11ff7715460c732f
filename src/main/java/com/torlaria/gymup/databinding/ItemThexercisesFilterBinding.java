/*
 * Binds the item_thexercises_filter layout: a FrameLayout root with a clear image button and two
 * text views. The inflate overloads build the tree and call bind, which looks up the three
 * children in order. It returns a binding only if all are found, and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

@SuppressWarnings("all")
public final class ItemThexercisesFilterBinding implements ViewBinding {
  /**
   * Returned from getRoot typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton ivClear;

  @NonNull
  public final TextView tvFilter;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind creates instances, after null-checking each view.
   */
  private ItemThexercisesFilterBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton ivClear, @NonNull TextView tvFilter, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivClear = ivClear;
    this.tvFilter = tvFilter;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThexercisesFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is left detached and its layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThexercisesFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching keeps the inflated root as the return value that bind searches.
    View root = inflater.inflate(R.layout.item_thexercises_filter, parent, false);
    // A null parent here throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThexercisesFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Because id is set before each lookup, a break keeps the failing id: if iv_clear is found but
    // tv_filter is not, tv_filter is reported and tv_title is skipped.
    missingId: {
      id = R.id.iv_clear;
      ImageButton ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.tv_filter;
      TextView tvFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvFilter == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All three were found; the cast throws ClassCastException unless rootView is a FrameLayout.
      return new ItemThexercisesFilterBinding((FrameLayout) rootView, ivClear, tvFilter, tvTitle);
    }
    // Turns the kept id into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
