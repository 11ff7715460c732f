/*
 * Wraps the item_filter_param layout, whose root is itself a Material Chip with no child views.
 * bind therefore does no ID lookups and only checks for null and casts the root.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlaria.gymup.R;
import com.google.android.material.chip.Chip;

public final class ItemFilterParamBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private ItemFilterParamBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so a true flag with a null parent throws a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.item_filter_param, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterParamBinding bind(@NonNull View rootView) {
    // With no children to search, this explicit check is the only guard in bind. A null view fails
    // here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout's root element to be a Chip, otherwise a ClassCastException is
    // thrown.
    return new ItemFilterParamBinding((Chip) rootView);
  }
}
