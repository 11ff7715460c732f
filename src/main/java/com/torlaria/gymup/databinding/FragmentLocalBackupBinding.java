/*
 * Wraps the inflated fragment_local_backup layout in an object whose final fields point at its
 * views. Both inflate overloads end in bind, which checks each required child and only then calls
 * the private constructor, so a built instance never holds a null field.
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

public final class FragmentLocalBackupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PartialNoItemsClickHintBinding inHint;

  @NonNull
  public final FrameLayout nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentLocalBackupBinding(@NonNull FrameLayout rootView,
      @NonNull PartialNoItemsClickHintBinding inHint, @NonNull FrameLayout nsvRoot,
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
  public static FragmentLocalBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned root is the layout's own view, then attaches by
    // hand; attachToParent true therefore needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.fragment_local_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalBackupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.in_hint;
      View inHint = ViewBindings.findChildViewById(rootView, id);
      if (inHint == null) {
        break missingId;
      }
      // The in_hint view is wrapped by the nested binding, so the inHint field exposes that
      // binding rather than the raw view.
      PartialNoItemsClickHintBinding binding_inHint = PartialNoItemsClickHintBinding.bind(inHint);

      // nsvRoot is the root itself, so it and getRoot() are the same FrameLayout; a root of
      // another type fails this cast before rv_items is looked up.
      FrameLayout nsvRoot = (FrameLayout) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new FragmentLocalBackupBinding((FrameLayout) rootView, binding_inHint, nsvRoot,
          rvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
