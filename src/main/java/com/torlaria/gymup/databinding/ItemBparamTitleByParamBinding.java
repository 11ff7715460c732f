/*
 * Binds the item_bparam_title_by_param layout, exposing one ImageButton and one TextView under a
 * LinearLayout root. The inflate overloads lead into bind, which finds both children by id and
 * throws naming the first missing one.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ItemBparamTitleByParamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibAdd;

  @NonNull
  public final TextView tvTitle;

  private ItemBparamTitleByParamBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton ibAdd, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ibAdd = ibAdd;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBparamTitleByParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBparamTitleByParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then adds the view when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_bparam_title_by_param, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBparamTitleByParamBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups, ib_add then tv_title; whichever fails first leaves its id in id for the
    // error below.
    missingId: {
      id = R.id.ib_add;
      ImageButton ibAdd = ViewBindings.findChildViewById(rootView, id);
      if (ibAdd == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise the cast throws ClassCastException.
      return new ItemBparamTitleByParamBinding((LinearLayout) rootView, ibAdd, tvTitle);
    }
    // For example a layout without tv_title yields a message ending in that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
