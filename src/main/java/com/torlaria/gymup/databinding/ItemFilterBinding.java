/*
 * Binds the item_filter layout, a LinearLayout root with two TextViews, tv_filter and tv_num. Both
 * inflate overloads end in bind, which finds the two children in that order and throws a
 * NullPointerException naming the first one missing.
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

public final class ItemFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFilter;

  @NonNull
  public final TextView tvNum;

  private ItemFilterBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFilter,
      @NonNull TextView tvNum) {
    this.rootView = rootView;
    this.tvFilter = tvFilter;
    this.tvNum = tvNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root is created without container layout params and is not added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Adding to it happens after inflation and needs a
    // non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.item_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // tv_filter is checked first. If it is missing, tv_num is never searched and the message names
    // tv_filter.
    missingId: {
      id = R.id.tv_filter;
      TextView tvFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvFilter == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      return new ItemFilterBinding((LinearLayout) rootView, tvFilter, tvNum);
    }
    // This line runs only after a break, with id holding the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
