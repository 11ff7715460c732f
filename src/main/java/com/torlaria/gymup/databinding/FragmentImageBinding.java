/*
 * Binds the fragment_image layout, a FrameLayout root holding an image view, a progress bar and
 * two text views, into typed fields. Both inflate overloads inflate the layout unattached,
 * optionally add the root to parent, and hand it to bind. bind looks up the four IDs in order and
 * either builds the binding or throws a NullPointerException naming the first missing one.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvPose;

  /**
   * Only bind calls this, and only after all four views were found, so no field is null.
   */
  private FragmentImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivImage,
      @NonNull ProgressBar pbProgress, @NonNull TextView tvComment, @NonNull TextView tvPose) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.pbProgress = pbProgress;
    this.tvComment = tvComment;
    this.tvPose = tvPose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; with false it only supplies layout
   * parameters to the inflated root.
   */
  @NonNull
  public static FragmentImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.pb_progress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_pose;
      TextView tvPose = ViewBindings.findChildViewById(rootView, id);
      if (tvPose == null) {
        break missingId;
      }

      // A root that is not a FrameLayout passes all four lookups and only then fails here with a
      // ClassCastException.
      return new FragmentImageBinding((FrameLayout) rootView, ivImage, pbProgress, tvComment,
          tvPose);
    }
    // For example, if pb_progress is absent, id still holds R.id.pb_progress and the message ends
    // in id/pb_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
