/*
 * Wraps the views of the activity_image layout, whose root is a PullBackLayout, in typed fields so
 * that callers need no id lookups. inflate creates the layout and passes it to bind. bind finds
 * each required child by id, stops at the first one that is absent and throws an exception naming
 * it. Otherwise it returns a binding that holds every view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.appbar.MaterialToolbar;

import ooo.oxo.library.widget.PullBackLayout;

public final class ActivityImageBinding implements ViewBinding {
  @NonNull
  private final PullBackLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ProgressBar pbProgress;

  /**
   * The same object as rootView, because bind casts the root itself instead of looking up a child.
   */
  @NonNull
  public final PullBackLayout pblPuller;

  @NonNull
  public final MaterialToolbar toolbar2;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvPose;

  private ActivityImageBinding(@NonNull PullBackLayout rootView, @NonNull ImageView ivImage,
      @NonNull ProgressBar pbProgress, @NonNull PullBackLayout pblPuller,
      @NonNull MaterialToolbar toolbar2, @NonNull TextView tvComment, @NonNull TextView tvPose) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.pbProgress = pbProgress;
    this.pblPuller = pblPuller;
    this.toolbar2 = toolbar2;
    this.tvComment = tvComment;
    this.tvPose = tvPose;
  }

  @Override
  @NonNull
  public PullBackLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so bind always receives the
    // layout's own root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to a single error path while id still holds the
    // id that failed. For example, if pb_progress is absent, the message names pb_progress.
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

      // Needs no lookup; a root of another type would throw ClassCastException here instead of the
      // missing-view error.
      PullBackLayout pblPuller = (PullBackLayout) rootView;

      id = R.id.toolbar2;
      MaterialToolbar toolbar2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar2 == null) {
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

      return new ActivityImageBinding((PullBackLayout) rootView, ivImage, pbProgress, pblPuller,
          toolbar2, tvComment, tvPose);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
