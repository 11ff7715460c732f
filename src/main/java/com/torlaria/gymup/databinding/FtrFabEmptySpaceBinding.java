/*
 * Typed holder for the ftr_fab_empty_space layout, which has no bound children. bind only checks
 * the root for null and casts it to FrameLayout, so getRoot is the only view the binding gives.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlaria.gymup.R;

public final class FtrFabEmptySpaceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FtrFabEmptySpaceBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FtrFabEmptySpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FtrFabEmptySpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is off so the parent just supplies layout params; the add follows and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ftr_fab_empty_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FtrFabEmptySpaceBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null root is rejected here explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FtrFabEmptySpaceBinding((FrameLayout) rootView);
  }
}
