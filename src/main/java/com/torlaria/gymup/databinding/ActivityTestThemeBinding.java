/*
 * Binds the activity_test_theme layout to its two buttons and its ConstraintLayout root, through
 * inflate, bind and a private constructor. bind returns a fully populated binding or throws, and
 * the root is exposed both as getRoot() and as main.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ActivityTestThemeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btDark;

  @NonNull
  public final Button btLight;

  @NonNull
  public final ConstraintLayout main;

  private ActivityTestThemeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btDark,
      @NonNull Button btLight, @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.btDark = btDark;
    this.btLight = btLight;
    this.main = main;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching it. When attachToParent is true, the root is added
    // in the next step, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_test_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestThemeBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view so its id can be reported.
    int id;
    missingId: {
      id = R.id.bt_dark;
      Button btDark = ViewBindings.findChildViewById(rootView, id);
      if (btDark == null) {
        break missingId;
      }

      id = R.id.bt_light;
      Button btLight = ViewBindings.findChildViewById(rootView, id);
      if (btLight == null) {
        break missingId;
      }

      // main is the root itself, cast rather than looked up, so it is the same object that
      // getRoot() returns. A root of any other type throws ClassCastException here.
      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityTestThemeBinding((ConstraintLayout) rootView, btDark, btLight, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If only bt_light is missing, id still holds R.id.bt_light and that name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
