/*
 * Gives typed access to a layout whose root is a single LinearLayout. Both inflate overloads build
 * the view tree and pass it to bind, which checks the root for null and casts it without looking
 * up any child. The binding therefore holds the same view twice, as rootView and as llHintRoot.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlaria.gymup.R;

public final class PartialNoItemsHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHintRoot;

  private PartialNoItemsHintBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llHintRoot) {
    this.rootView = rootView;
    this.llHintRoot = llHintRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialNoItemsHintBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated without parent layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialNoItemsHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root while a given parent still supplies
    // layout params, so attaching by hand afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.partial_no_items_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialNoItemsHintBinding bind(@NonNull View rootView) {
    // A null root fails here with an exception naming the parameter, before the cast can run.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The field is the root itself, cast, so a root of another view type ends in a
    // ClassCastException.
    LinearLayout llHintRoot = (LinearLayout) rootView;

    return new PartialNoItemsHintBinding((LinearLayout) rootView, llHintRoot);
  }
}
