/*
 * Binds one row built from R.layout.item_backup: a LinearLayout top view holding three text views
 * and two image views. Whether the row comes from inflate or an existing view is passed to bind,
 * the same lookup runs. The binding exists only if all five ids are found beneath the root. The
 * fields are final, so a binding stays tied to the row it was first bound to.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Typed handles to the item_backup layout (one local backup row): name, type, size, share and remove.
 */
public final class ItemBackupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBackup;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ImageView ivRemove;

  private ItemBackupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvBackup,
      @NonNull TextView tvType,
      @NonNull TextView tvSize,
      @NonNull ImageView ivShare,
      @NonNull ImageView ivRemove) {
    this.rootView = rootView;
    this.tvBackup = tvBackup;
    this.tvType = tvType;
    this.tvSize = tvSize;
    this.ivShare = ivShare;
    this.ivRemove = ivRemove;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the row take layout params from the group it
    // will join, while still returning the row itself for bind to cast.
    View root = inflater.inflate(R.layout.item_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose descendants carry all five ids;
   * ViewBindings.findChildViewById skips the root itself, so an id set on the root does not count.
   */
  @NonNull
  public static ItemBackupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_backup;
      TextView tvBackup = ViewBindings.findChildViewById(rootView, id);
      if (tvBackup == null) {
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

      id = R.id.iv_share;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.iv_remove;
      ImageView ivRemove = ViewBindings.findChildViewById(rootView, id);
      if (ivRemove == null) {
        break missingId;
      }

      return new ItemBackupBinding((LinearLayout) rootView, tvBackup, tvType, tvSize, ivShare, ivRemove);
    }
    // id still holds the first missing id, for example R.id.tv_size when tv_backup and tv_type
    // were found before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
