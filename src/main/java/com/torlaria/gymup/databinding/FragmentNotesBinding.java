/*
 * Binds fragment_notes, whose NestedScrollView root contains an included hint layout and a
 * RecyclerView. bind resolves the include first and wraps it in a PartialScreenHintBinding, reuses
 * the root as nsvRoot, then looks up the list; the holder is built only once both ids have been
 * found.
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

public final class FragmentNotesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the included layout's own binding, so its views are reached through this object instead
   * of as fields here.
   */
  @NonNull
  public final PartialScreenHintBinding incHint;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentNotesBinding(@NonNull NestedScrollView rootView,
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
  public static FragmentNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the addView below does the attaching, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotesBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      // Created before rv_items is looked up; a missing list discards it and the error names
      // rv_items rather than inc_hint.
      PartialScreenHintBinding binding_incHint = PartialScreenHintBinding.bind(incHint);

      // No lookup for the scroll view: it is the root, and a root of another type throws
      // ClassCastException here.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new FragmentNotesBinding((NestedScrollView) rootView, binding_incHint, nsvRoot,
          rvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
