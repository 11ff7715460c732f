/*
 * Gives typed access to the item_no_thexercises layout: a MaterialButton and a message TextView
 * inside a LinearLayout root. inflate creates the view tree from the layout and hands it to bind.
 * bind resolves both children and only then calls the private constructor, so a returned binding
 * never holds a null view.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class ItemNoThexercisesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btAdd;

  @NonNull
  public final TextView tvNotFoundMsg;

  private ItemNoThexercisesBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btAdd,
      @NonNull TextView tvNotFoundMsg) {
    this.rootView = rootView;
    this.btAdd = btAdd;
    this.tvNotFoundMsg = tvNotFoundMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoThexercisesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoThexercisesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds to the parent itself when asked. With the one-argument
    // overload the parent is null, so the root's layout_ attributes have no parent to produce
    // params from.
    View root = inflater.inflate(R.layout.item_no_thexercises, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoThexercisesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // bt_add is looked up first, so if both views are missing the exception names only bt_add.
      id = R.id.bt_add;
      MaterialButton btAdd = ViewBindings.findChildViewById(rootView, id);
      if (btAdd == null) {
        break missingId;
      }

      id = R.id.tv_notFoundMsg;
      TextView tvNotFoundMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvNotFoundMsg == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemNoThexercisesBinding((LinearLayout) rootView, btAdd, tvNotFoundMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
