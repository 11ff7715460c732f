/*
 * Wraps the layout_bind_indicator layout and hands out typed references to its three divider views
 * and to the root, which is also exposed as llSection. Callers either inflate the layout, which
 * runs bind on the new root, or call bind on a view they already have. Both paths end in the same
 * lookups, and a binding is built only once every required child has been found. The fields are
 * final, so a binding keeps pointing at the views found at bind time.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class LayoutBindIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself instead of looking up a
   * child.
   */
  @NonNull
  public final ConstraintLayout llSection;

  @NonNull
  public final View viHorizontalBottomDivider;

  @NonNull
  public final View viHorizontalTopDivider;

  @NonNull
  public final View viVerticalDivider;

  private LayoutBindIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout llSection, @NonNull View viHorizontalBottomDivider,
      @NonNull View viHorizontalTopDivider, @NonNull View viVerticalDivider) {
    this.rootView = rootView;
    this.llSection = llSection;
    this.viHorizontalBottomDivider = viHorizontalBottomDivider;
    this.viHorizontalTopDivider = viHorizontalTopDivider;
    this.viVerticalDivider = viVerticalDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBindIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without parent layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBindIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params. Attaching is
    // done separately below, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.layout_bind_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBindIndicatorBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name is reported.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before a missing child can be reported.
      ConstraintLayout llSection = (ConstraintLayout) rootView;

      id = R.id.vi_horizontalBottomDivider;
      View viHorizontalBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (viHorizontalBottomDivider == null) {
        break missingId;
      }

      id = R.id.vi_horizontalTopDivider;
      View viHorizontalTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (viHorizontalTopDivider == null) {
        break missingId;
      }

      id = R.id.vi_verticalDivider;
      View viVerticalDivider = ViewBindings.findChildViewById(rootView, id);
      if (viVerticalDivider == null) {
        break missingId;
      }

      return new LayoutBindIndicatorBinding((ConstraintLayout) rootView, llSection,
          viHorizontalBottomDivider, viHorizontalTopDivider, viVerticalDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
