/*
 * Binds the dialog_add_program_way layout to its LinearLayout root, a ListView and a title
 * TextView, so a dialog can fill the list and the title through typed fields. bind returns a
 * binding only when both children are found; otherwise it throws.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class DialogAddProgramWayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvItems;

  @NonNull
  public final TextView tvTitle;

  private DialogAddProgramWayBinding(@NonNull LinearLayout rootView, @NonNull ListView lvItems,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.lvItems = lvItems;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddProgramWayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddProgramWayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching it. A true attachToParent then adds the root,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_add_program_way, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddProgramWayBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view so its id can be reported.
    int id;
    // Order matters only for the report: with both views absent, the lookup for lvItems fails
    // first and that id is the one named.
    missingId: {
      id = R.id.lvItems;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with another root type throws
      // ClassCastException here, after both lookups have passed.
      return new DialogAddProgramWayBinding((LinearLayout) rootView, lvItems, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
