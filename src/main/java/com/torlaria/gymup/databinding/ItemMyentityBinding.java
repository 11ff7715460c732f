/*
 * Wraps the item_myentity layout, whose root FrameLayout is also the only view exposed, as
 * flEntityContainer. inflate builds the view and defers to bind, which does no child lookup.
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

public final class ItemMyentityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flEntityContainer;

  private ItemMyentityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flEntityContainer) {
    this.rootView = rootView;
    this.flEntityContainer = flEntityContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyentityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyentityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_myentity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyentityBinding bind(@NonNull View rootView) {
    // The casts below would let a null through and store it in both fields, so a null rootView is
    // stopped here with an NPE naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same view object fills both fields, so getRoot() and flEntityContainer are identical. A
    // root that is not a FrameLayout fails here with ClassCastException.
    FrameLayout flEntityContainer = (FrameLayout) rootView;

    return new ItemMyentityBinding((FrameLayout) rootView, flEntityContainer);
  }
}
