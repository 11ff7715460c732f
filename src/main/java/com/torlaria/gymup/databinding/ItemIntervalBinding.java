/*
 * Binds the item_interval layout, a LinearLayout root with two TextViews, tv_duration and tv_type.
 * inflate always goes through bind, which resolves both children in that order and throws a
 * NullPointerException naming the first absent one.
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

public final class ItemIntervalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvType;

  private ItemIntervalBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDuration,
      @NonNull TextView tvType) {
    this.rootView = rootView;
    this.tvDuration = tvDuration;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntervalBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and a false flag return a standalone root with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntervalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. The explicit addView does that, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_interval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntervalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // tv_duration is looked up before tv_type. If both are missing, only tv_duration is reported,
    // because the first null breaks out of the block.
    missingId: {
      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      return new ItemIntervalBinding((LinearLayout) rootView, tvDuration, tvType);
    }
    // This is reached only through a break. The numeric id becomes its resource name so the
    // message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
