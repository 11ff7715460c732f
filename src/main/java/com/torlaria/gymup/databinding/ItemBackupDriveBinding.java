/*
 * Binds one row of R.layout.item_backup_drive: a LinearLayout top view with tvBackup, the
 * ProgressBar pbProgress, tvType, tvSize and ivRemove. Unlike ItemBackupBinding, it has no share
 * image and adds the progress bar. Both bindings use the ids tv_backup, tv_type, tv_size and
 * iv_remove, but they inflate different layouts and hold different fields, so one cannot stand in
 * for the other.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Typed handles to the item_backup_drive layout (one Drive backup row): name, deleting progress, type, size and remove.
 */
public final class ItemBackupDriveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBackup;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final ImageView ivRemove;

  /**
   * Parameters follow the lookup order in bind, with the ProgressBar second. All of them are
   * checked for null there before this constructor runs.
   */
  private ItemBackupDriveBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvBackup,
      @NonNull ProgressBar pbProgress,
      @NonNull TextView tvType,
      @NonNull TextView tvSize,
      @NonNull ImageView ivRemove) {
    this.rootView = rootView;
    this.tvBackup = tvBackup;
    this.pbProgress = pbProgress;
    this.tvType = tvType;
    this.tvSize = tvSize;
    this.ivRemove = ivRemove;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackupDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackupDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the row's own LinearLayout so bind can cast it; the parent, if
    // any, only provides layout params unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.item_backup_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses the same all-or-nothing lookup as the other row binding: a layout lacking pb_progress
   * fails on that id before tv_type is ever searched.
   */
  @NonNull
  public static ItemBackupDriveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_backup;
      TextView tvBackup = ViewBindings.findChildViewById(rootView, id);
      if (tvBackup == null) {
        break missingId;
      }

      id = R.id.pb_progress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.iv_remove;
      ImageView ivRemove = ViewBindings.findChildViewById(rootView, id);
      if (ivRemove == null) {
        break missingId;
      }

      return new ItemBackupDriveBinding((LinearLayout) rootView, tvBackup, pbProgress, tvType, tvSize, ivRemove);
    }
    // The name is resolved through the root's Resources, so the message shows the entry name
    // instead of the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
