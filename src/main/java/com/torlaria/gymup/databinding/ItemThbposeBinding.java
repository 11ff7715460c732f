/*
 * Binds the item_thbpose layout, a LinearLayout root holding an info image button, a circular pose
 * image and two text views. The inflate overloads create the tree and hand it to bind. bind
 * searches for the four children one after another and returns a binding only if all exist; on the
 * first gap it throws a NullPointerException with that view's resource name.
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

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressWarnings("all")
public final class ItemThbposeBinding implements ViewBinding {
  /**
   * Handed out by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibInfo;

  @NonNull
  public final CircleImageView ivPoseImage;

  @NonNull
  public final TextView tvMainInfo;

  @NonNull
  public final TextView tvName;

  /**
   * Private; only bind constructs this, with views it has already confirmed non-null.
   */
  private ItemThbposeBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibInfo,
      @NonNull CircleImageView ivPoseImage, @NonNull TextView tvMainInfo, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ibInfo = ibInfo;
    this.ivPoseImage = ivPoseImage;
    this.tvMainInfo = tvMainInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThbposeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is left unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThbposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout's own root for bind while still letting parent shape
    // the layout params.
    View root = inflater.inflate(R.layout.item_thbpose, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThbposeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // The id is written before each lookup, so the message names the first missing view: if
    // ib_info exists but iv_poseImage does not, iv_poseImage is reported and the last two are not
    // searched.
    missingId: {
      id = R.id.ib_info;
      ImageButton ibInfo = ViewBindings.findChildViewById(rootView, id);
      if (ibInfo == null) {
        break missingId;
      }

      id = R.id.iv_poseImage;
      CircleImageView ivPoseImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPoseImage == null) {
        break missingId;
      }

      id = R.id.tv_mainInfo;
      TextView tvMainInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMainInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached once all four views are found; rootView must be a LinearLayout or the cast throws
      // ClassCastException.
      return new ItemThbposeBinding((LinearLayout) rootView, ibInfo, ivPoseImage, tvMainInfo,
          tvName);
    }
    // Maps the kept id to its resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
