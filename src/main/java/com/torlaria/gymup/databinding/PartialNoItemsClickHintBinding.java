/*
 * Binds the partial_no_items_click_hint layout, which has no required children. bind only casts
 * the root to LinearLayout and exposes it both as getRoot and as llHintRoot.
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

public final class PartialNoItemsClickHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHintRoot;

  private PartialNoItemsClickHintBinding(@NonNull LinearLayout rootView,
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
  public static PartialNoItemsClickHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialNoItemsClickHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.partial_no_items_click_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialNoItemsClickHintBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path, so a null root is rejected here with an
    // exception carrying the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException. llHintRoot and rootView
    // end up as the same object.
    LinearLayout llHintRoot = (LinearLayout) rootView;

    return new PartialNoItemsClickHintBinding((LinearLayout) rootView, llHintRoot);
  }
}
