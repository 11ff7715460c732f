/*
 * Binds fragment_equipcfgs: a NestedScrollView root holding an included hint layout and a
 * RecyclerView. bind finds the include by id, wraps it in its own PartialScreenHintBinding, takes
 * the scroll view from the root itself, then finds the list, and builds the holder only when both
 * lookups succeed.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentEquipcfgsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Nested binding for the included layout; its views are reached through this object rather than
   * as fields of this class.
   */
  @NonNull
  public final PartialScreenHintBinding incHint;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentEquipcfgsBinding(@NonNull NestedScrollView rootView,
      @NonNull PartialScreenHintBinding incHint, @NonNull NestedScrollView nsvRoot,
      @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.incHint = incHint;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEquipcfgsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEquipcfgsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the explicit addView below so bind always receives the inflated root;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_equipcfgs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEquipcfgsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      // Built before rv_items is checked, so if the list is missing this nested binding is
      // discarded and the exception names rv_items.
      PartialScreenHintBinding binding_incHint = PartialScreenHintBinding.bind(incHint);

      // nsvRoot is the root view itself, cast rather than looked up, so it and getRoot() return
      // one object.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new FragmentEquipcfgsBinding((NestedScrollView) rootView, binding_incHint, nsvRoot,
          rvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
