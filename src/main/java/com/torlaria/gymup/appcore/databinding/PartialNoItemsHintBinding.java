/*
 * Wraps R.layout.partial_no_items_hint, whose root is a LinearLayout with no looked-up children.
 * rootView and llHintRoot refer to the same object, so bind never fails over a missing ID.
 */
package com.torlaria.gymup.appcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlaria.gymup.appcore.R;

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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialNoItemsHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.partial_no_items_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialNoItemsHintBinding bind(@NonNull View rootView) {
    // Without children to look up, this explicit check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself fills llHintRoot; a root that is not a LinearLayout throws
    // ClassCastException on this cast.
    LinearLayout llHintRoot = (LinearLayout) rootView;

    return new PartialNoItemsHintBinding((LinearLayout) rootView, llHintRoot);
  }
}
