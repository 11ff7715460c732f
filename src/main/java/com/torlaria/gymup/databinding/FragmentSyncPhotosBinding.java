/*
 * Binds the fragment_sync_photos layout, whose root is a ConstraintLayout, to typed fields for its
 * buttons, image, progress bar, texts and one included section. The inflate overloads inflate
 * without attaching, add the root to the given parent if asked, and then call bind. bind searches
 * the root's descendants in a fixed order. On the first missing id it leaves its labeled block and
 * throws a NullPointerException naming that resource. Otherwise it wraps the included view in
 * PartialNeedDrivePermissionBinding and builds the instance.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentSyncPhotosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btCancelAction;

  @NonNull
  public final MaterialButton btRetry;

  /**
   * This is a nested binding for the included layout; its inner views are reached through this
   * object.
   */
  @NonNull
  public final PartialNeedDrivePermissionBinding inNeedPermission;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvPercent;

  private FragmentSyncPhotosBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btCancelAction, @NonNull MaterialButton btRetry,
      @NonNull PartialNeedDrivePermissionBinding inNeedPermission, @NonNull ImageView ivPhoto,
      @NonNull ProgressBar pbProgress, @NonNull TextView tvMsg, @NonNull TextView tvPercent) {
    this.rootView = rootView;
    this.btCancelAction = btCancelAction;
    this.btRetry = btRetry;
    this.inNeedPermission = inNeedPermission;
    this.ivPhoto = ivPhoto;
    this.pbProgress = pbProgress;
    this.tvMsg = tvMsg;
    this.tvPercent = tvPercent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSyncPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSyncPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the inflated root rather than parent, which keeps
    // the ConstraintLayout cast in bind valid; when attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_sync_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncPhotosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each id is stored before its lookup, so the error after the block names whichever view was
      // missing first.
      id = R.id.bt_cancelAction;
      MaterialButton btCancelAction = ViewBindings.findChildViewById(rootView, id);
      if (btCancelAction == null) {
        break missingId;
      }

      id = R.id.bt_retry;
      MaterialButton btRetry = ViewBindings.findChildViewById(rootView, id);
      if (btRetry == null) {
        break missingId;
      }

      id = R.id.in_needPermission;
      // The include is fetched as a plain View and checked only for presence before it is handed
      // to the included layout's binding class.
      View inNeedPermission = ViewBindings.findChildViewById(rootView, id);
      if (inNeedPermission == null) {
        break missingId;
      }
      PartialNeedDrivePermissionBinding binding_inNeedPermission = PartialNeedDrivePermissionBinding.bind(inNeedPermission);

      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.pb_progress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_percent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups succeeded; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new FragmentSyncPhotosBinding((ConstraintLayout) rootView, btCancelAction, btRetry,
          binding_inNeedPermission, ivPhoto, pbProgress, tvMsg, tvPercent);
    }
    // Runs only after a break and converts the stored numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
