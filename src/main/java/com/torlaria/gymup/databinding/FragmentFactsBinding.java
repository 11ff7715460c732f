/*
 * Binds the facts layout, whose FrameLayout root holds an expandable list and an included hint
 * layout. inflate creates the root and passes it to bind, which finds both children in order and
 * throws a NullPointerException naming the first id it cannot find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * A view binding class for the layout R.layout.fragment_facts.
 */
public final class FragmentFactsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExpandableListView elvItems;

  /**
   * Binding of the included hint layout, built from the found view by that layout's own bind.
   */
  @NonNull
  public final PartialNoItemsClickHintBinding incHint;

  private FragmentFactsBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandableListView elvItems, @NonNull PartialNoItemsClickHintBinding incHint) {
    this.rootView = rootView;
    this.elvItems = elvItems;
    this.incHint = incHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view by hand; when attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_facts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFactsBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups: elv_items first, then inc_hint, so if both are absent only elv_items is
    // reported.
    missingId: {
      id = R.id.elv_items;
      ExpandableListView elvItems = ViewBindings.findChildViewById(rootView, id);
      if (elvItems == null) {
        break missingId;
      }

      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      PartialNoItemsClickHintBinding binding_incHint = PartialNoItemsClickHintBinding.bind(incHint);

      return new FragmentFactsBinding((FrameLayout) rootView, elvItems, binding_incHint);
    }
    // Reached only through a break, when id still holds the lookup that failed; it is turned into
    // its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
