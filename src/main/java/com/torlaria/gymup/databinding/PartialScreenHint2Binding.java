/*
 * Wraps the second screen-hint layout, whose root is the only bound view. Both inflate overloads
 * inflate partial_screen_hint2 and hand the root to bind. bind casts the root to LinearLayout and
 * stores it as both rootView and llHintRoot.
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

public final class PartialScreenHint2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHintRoot;

  private PartialScreenHint2Binding(@NonNull LinearLayout rootView,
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
  public static PartialScreenHint2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialScreenHint2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.partial_screen_hint2, parent, false);
    // Attaching needs a non-null parent, since addView is called on it; inflation above passes
    // false, so the parent only supplies layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialScreenHint2Binding bind(@NonNull View rootView) {
    // A null root stops here with the message "rootView", before the cast below is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here; a root that is not a LinearLayout throws ClassCastException.
    LinearLayout llHintRoot = (LinearLayout) rootView;

    return new PartialScreenHint2Binding((LinearLayout) rootView, llHintRoot);
  }
}
