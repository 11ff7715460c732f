/*
 * Binds the item_body_graph layout, exposing a FrameLayout, an ImageView and a TextView found by
 * id under a FrameLayout root. The inflate overloads create the view and hand it to bind, which
 * returns an object only when every child exists.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ItemBodyGraphBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flGraph;

  @NonNull
  public final ImageView ivPin;

  @NonNull
  public final TextView tvRestrictMsg;

  /**
   * Reached only from bind, after all three lookups succeed.
   */
  private ItemBodyGraphBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flGraph,
      @NonNull ImageView ivPin, @NonNull TextView tvRestrictMsg) {
    this.rootView = rootView;
    this.flGraph = flGraph;
    this.ivPin = ivPin;
    this.tvRestrictMsg = tvRestrictMsg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBodyGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBodyGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand only when asked; a null parent with
    // attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.item_body_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBodyGraphBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order fl_graph, iv_pin, tv_restrictMsg, so when several are missing the
    // error names the first of them in that order.
    missingId: {
      id = R.id.fl_graph;
      FrameLayout flGraph = ViewBindings.findChildViewById(rootView, id);
      if (flGraph == null) {
        break missingId;
      }

      id = R.id.iv_pin;
      ImageView ivPin = ViewBindings.findChildViewById(rootView, id);
      if (ivPin == null) {
        break missingId;
      }

      id = R.id.tv_restrictMsg;
      TextView tvRestrictMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvRestrictMsg == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a layout whose root is another type fails here with
      // ClassCastException.
      return new ItemBodyGraphBinding((FrameLayout) rootView, flGraph, ivPin, tvRestrictMsg);
    }
    // getResourceName turns the failing id into a readable name for the message, for example one
    // ending in id/iv_pin when the pin view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
