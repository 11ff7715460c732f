/*
 * Binds the layout_permission layout: a button, a checkbox, three text views, and the root, which
 * is exposed again as llSection. Both inflate overloads inflate the same layout resource and end
 * in bind. bind resolves each child by id in declaration order and returns a binding only when
 * every one is present; the first absent id is reported in a NullPointerException. Callers read
 * the public final fields and use getRoot to place the whole view.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class LayoutPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btAllow;

  @NonNull
  public final CheckBox cbDisableAutoRequest;

  /**
   * Refers to the root view itself, not a separate child, so it and getRoot return the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout llSection;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTitle;

  private LayoutPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btAllow, @NonNull CheckBox cbDisableAutoRequest,
      @NonNull ConstraintLayout llSection, @NonNull TextView tvStatus, @NonNull TextView tvSummary,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btAllow = btAllow;
    this.cbDisableAutoRequest = cbDisableAutoRequest;
    this.llSection = llSection;
    this.tvStatus = tvStatus;
    this.tvSummary = tvSummary;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the caller gets a detached root and must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPermissionBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name is reported.
    int id;
    missingId: {
      id = R.id.bt_allow;
      MaterialButton btAllow = ViewBindings.findChildViewById(rootView, id);
      if (btAllow == null) {
        break missingId;
      }

      // If bt_allow was found but this checkbox is not, id now holds cb_disableAutoRequest, and
      // that is the name placed in the exception message.
      id = R.id.cb_disableAutoRequest;
      CheckBox cbDisableAutoRequest = ViewBindings.findChildViewById(rootView, id);
      if (cbDisableAutoRequest == null) {
        break missingId;
      }

      // The root is cast after the first two lookups. A root of another type throws
      // ClassCastException here rather than a missing-view NullPointerException.
      ConstraintLayout llSection = (ConstraintLayout) rootView;

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutPermissionBinding((ConstraintLayout) rootView, btAllow, cbDisableAutoRequest,
          llSection, tvStatus, tvSummary, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
