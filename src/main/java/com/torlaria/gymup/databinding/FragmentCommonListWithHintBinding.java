/*
 * Binds the fragment_common_list_with_hint layout, a FrameLayout root holding an included hint
 * layout and a RecyclerView. bind checks in_hint first and wraps it in its own
 * PartialNoItemsHintBinding. It then casts the root and checks rv_items, throwing at the first
 * missing id. The root appears both as rootView and as nsvRoot.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentCommonListWithHintBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding object rather than a view, built by PartialNoItemsHintBinding.bind from the
   * view found under in_hint.
   */
  @NonNull
  public final PartialNoItemsHintBinding inHint;

  @NonNull
  public final FrameLayout nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentCommonListWithHintBinding(@NonNull FrameLayout rootView,
      @NonNull PartialNoItemsHintBinding inHint, @NonNull FrameLayout nsvRoot,
      @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.inHint = inHint;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommonListWithHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommonListWithHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_common_list_with_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommonListWithHintBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in id.
    int id;
    missingId: {
      id = R.id.in_hint;
      // Kept as a plain View; typing the included layout is left to
      // PartialNoItemsHintBinding.bind.
      View inHint = ViewBindings.findChildViewById(rootView, id);
      if (inHint == null) {
        break missingId;
      }
      // Runs before rv_items is checked. Any exception it throws passes straight out, since
      // nothing here catches it.
      PartialNoItemsHintBinding binding_inHint = PartialNoItemsHintBinding.bind(inHint);

      // Order matters for errors: a missing in_hint is reported before a wrong root type, and a
      // wrong root type before a missing rv_items.
      FrameLayout nsvRoot = (FrameLayout) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new FragmentCommonListWithHintBinding((FrameLayout) rootView, binding_inHint, nsvRoot,
          rvItems);
    }
    // id holds whichever of in_hint or rv_items broke out, so the message names that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
