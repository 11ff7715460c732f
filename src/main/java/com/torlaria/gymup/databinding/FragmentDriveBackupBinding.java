/*
 * Binds the fragment_drive_backup layout, a FrameLayout root holding a RecyclerView, a
 * SwipeRefreshLayout and two included layouts bound as PartialNoItemsClickHintBinding and
 * PartialNeedDrivePermissionBinding. inflate builds the tree and bind resolves every child in
 * order, stopping with a NullPointerException at the first missing id. The field nsvRoot is the
 * root itself, typed as FrameLayout.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * @noinspection NullableProblems
 */
public final class FragmentDriveBackupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PartialNoItemsClickHintBinding inHint;

  /**
   * Nested binding of the include found under in_needPermission; its views are reached through
   * this object.
   */
  @NonNull
  public final PartialNeedDrivePermissionBinding inNeedPermission;

  /**
   * The same FrameLayout instance that getRoot() returns; no id lookup backs it.
   */
  @NonNull
  public final FrameLayout nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final SwipeRefreshLayout srlRefresher;

  private FragmentDriveBackupBinding(@NonNull FrameLayout rootView,
      @NonNull PartialNoItemsClickHintBinding inHint,
      @NonNull PartialNeedDrivePermissionBinding inNeedPermission, @NonNull FrameLayout nsvRoot,
      @NonNull RecyclerView rvItems, @NonNull SwipeRefreshLayout srlRefresher) {
    this.rootView = rootView;
    this.inHint = inHint;
    this.inNeedPermission = inNeedPermission;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.srlRefresher = srlRefresher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_drive_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveBackupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.in_hint;
      View inHint = ViewBindings.findChildViewById(rootView, id);
      if (inHint == null) {
        break missingId;
      }
      // Each include is first found as a plain View and only then wrapped; a null result breaks
      // out before the nested bind is called, so that bind never receives null.
      PartialNoItemsClickHintBinding binding_inHint = PartialNoItemsClickHintBinding.bind(inHint);

      id = R.id.in_needPermission;
      View inNeedPermission = ViewBindings.findChildViewById(rootView, id);
      if (inNeedPermission == null) {
        break missingId;
      }
      PartialNeedDrivePermissionBinding binding_inNeedPermission = PartialNeedDrivePermissionBinding.bind(inNeedPermission);

      // Taken from the root by cast, not by id, so this step cannot trigger the missing-view path.
      FrameLayout nsvRoot = (FrameLayout) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.srl_refresher;
      SwipeRefreshLayout srlRefresher = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresher == null) {
        break missingId;
      }

      // All five fields are set here; the constructor only stores the arguments and does no
      // further checks.
      return new FragmentDriveBackupBinding((FrameLayout) rootView, binding_inHint,
          binding_inNeedPermission, nsvRoot, rvItems, srlRefresher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
