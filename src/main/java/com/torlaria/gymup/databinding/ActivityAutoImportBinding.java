/*
 * Typed holder for the activity_auto_import layout, with two required children looked up in order:
 * btn_start, then tv_description. inflate expands the layout, optionally adds it to a parent, and
 * delegates to bind. bind builds the binding only when both views exist and otherwise throws with
 * the resource name of the first one missing. The root is cast to LinearLayout, so another root
 * type fails in bind.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ActivityAutoImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final TextView tvDescription;

  private ActivityAutoImportBinding(@NonNull LinearLayout rootView, @NonNull Button btnStart,
      @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutoImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutoImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params because attach is off, and addView runs separately; a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_auto_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAutoImportBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      // Reached only after btn_start was found; if tv_description is missing, id now holds its id,
      // so the error names this view.
      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // Both lookups succeeded here, so every field of the new binding is non-null.
      return new ActivityAutoImportBinding((LinearLayout) rootView, btnStart, tvDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
