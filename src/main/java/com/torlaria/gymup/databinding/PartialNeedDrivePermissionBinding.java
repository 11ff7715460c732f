/*
 * Binds the partial_need_drive_permission layout, whose LinearLayout root holds a MaterialButton.
 * bind checks for that single button and exposes the root twice, as getRoot and as llHintRoot. All
 * inflate paths end in bind.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class PartialNeedDrivePermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btContinue;

  /**
   * This is not a child lookup: bind fills it with the root itself, so it always refers to the
   * same object as getRoot.
   */
  @NonNull
  public final LinearLayout llHintRoot;

  private PartialNeedDrivePermissionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btContinue, @NonNull LinearLayout llHintRoot) {
    this.rootView = rootView;
    this.btContinue = btContinue;
    this.llHintRoot = llHintRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialNeedDrivePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialNeedDrivePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value so that bind receives it;
    // attaching follows only when requested.
    View root = inflater.inflate(R.layout.partial_need_drive_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialNeedDrivePermissionBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name is reported.
    int id;
    missingId: {
      // This is the only required child. If bt_continue is absent, the NullPointerException names
      // it and no binding is made.
      id = R.id.bt_continue;
      MaterialButton btContinue = ViewBindings.findChildViewById(rootView, id);
      if (btContinue == null) {
        break missingId;
      }

      // This casts the root. With a non-LinearLayout root it throws ClassCastException after the
      // button check has passed.
      LinearLayout llHintRoot = (LinearLayout) rootView;

      return new PartialNeedDrivePermissionBinding((LinearLayout) rootView, btContinue, llHintRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
