/*
 * Binds fragment_programs: a NestedScrollView root holding an included hint layout under the id
 * in_hint and a RecyclerView. bind resolves the include and wraps it in a
 * PartialScreenHintBinding, takes nsvRoot from the root view, then looks up the list, and
 * constructs the holder only when both ids resolve.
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

public final class FragmentProgramsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Binding of the included layout; its own views are reached through it rather than as fields of
   * this class.
   */
  @NonNull
  public final PartialScreenHintBinding inHint;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentProgramsBinding(@NonNull NestedScrollView rootView,
      @NonNull PartialScreenHintBinding inHint, @NonNull NestedScrollView nsvRoot,
      @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.inHint = inHint;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgramsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgramsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only resolves layout params; the addView below attaches, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_programs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgramsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.in_hint;
      View inHint = ViewBindings.findChildViewById(rootView, id);
      if (inHint == null) {
        break missingId;
      }
      // Wrapped before rv_items is checked, so a missing list still fails with rv_items named, and
      // this nested binding is dropped.
      PartialScreenHintBinding binding_inHint = PartialScreenHintBinding.bind(inHint);

      // The root itself serves as nsvRoot, so both references are one object; any other root type
      // throws ClassCastException.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new FragmentProgramsBinding((NestedScrollView) rootView, binding_inHint, nsvRoot,
          rvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
