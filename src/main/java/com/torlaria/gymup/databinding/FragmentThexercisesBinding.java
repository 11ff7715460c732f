/*
 * Wraps the inflated fragment_thexercises tree, whose root must be a FrameLayout holding a
 * RecyclerView under rv_items. Either inflate builds the tree and passes it to bind, or callers
 * call bind on a root they already have; bind resolves rv_items once and keeps the reference.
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

/**
 * Holds the views of fragment_thexercises. All fields are non-null once bind returns.
 */
@SuppressWarnings("all")
public final class FragmentThexercisesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentThexercisesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThexercisesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThexercisesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached, so parent only supplies layout params and the view
    // is added below when asked; a true flag with a null parent ends in a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.fragment_thexercises, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThexercisesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, even when rv_items
      // was found.
      return new FragmentThexercisesBinding((FrameLayout) rootView, rvItems);
    }
    // id still holds the value assigned just before the failed lookup, so the message names the
    // view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
