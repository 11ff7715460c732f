/*
 * Binds the fragment_body_graphics layout, a FrameLayout root holding a ListView and an included
 * hint layout. bind finds both by id and wraps the included view in
 * PartialNoItemsClickHintBinding. It throws a NullPointerException naming the first id it cannot
 * find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentBodyGraphicsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding for the included layout rather than a raw View, so the hint's own children are
   * reached through incHint's fields.
   */
  @NonNull
  public final PartialNoItemsClickHintBinding incHint;

  @NonNull
  public final ListView lvItems;

  private FragmentBodyGraphicsBinding(@NonNull FrameLayout rootView,
      @NonNull PartialNoItemsClickHintBinding incHint, @NonNull ListView lvItems) {
    this.rootView = rootView;
    this.incHint = incHint;
    this.lvItems = lvItems;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBodyGraphicsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBodyGraphicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation; parent only supplies layout params, and attachToParent needs a
    // non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_body_graphics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBodyGraphicsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      // The include's inner views are resolved here by PartialNoItemsClickHintBinding.bind, before
      // lv_items is looked up.
      PartialNoItemsClickHintBinding binding_incHint = PartialNoItemsClickHintBinding.bind(incHint);

      id = R.id.lv_items;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      return new FragmentBodyGraphicsBinding((FrameLayout) rootView, binding_incHint, lvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
