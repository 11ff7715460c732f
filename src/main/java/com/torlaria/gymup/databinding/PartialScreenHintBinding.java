/*
 * Wraps the screen-hint layout, whose root is the only bound view. Both inflate overloads inflate
 * partial_screen_hint and pass the result to bind. bind casts that root to LinearLayout and keeps
 * it in both rootView and llHintRoot.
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

public final class PartialScreenHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHintRoot;

  private PartialScreenHintBinding(@NonNull LinearLayout rootView,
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
  public static PartialScreenHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialScreenHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.partial_screen_hint, parent, false);
    // A true attachToParent requires a non-null parent for addView; inflation passes false, so the
    // parent only lends layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialScreenHintBinding bind(@NonNull View rootView) {
    // Null is rejected here with the message "rootView", so the cast below never sees it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is bound directly with no child search; a non-LinearLayout root fails with
    // ClassCastException.
    LinearLayout llHintRoot = (LinearLayout) rootView;

    return new PartialScreenHintBinding((LinearLayout) rootView, llHintRoot);
  }
}
