/*
 * Binds the layout_current_user layout, exposing an avatar image, a clear button, three text
 * views, and the root under both getRoot and llSection. inflate creates the root and hands it to
 * bind. bind looks up each child by id in a fixed order and either returns a fully populated
 * binding or throws a NullPointerException naming the first id it could not find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class LayoutCurrentUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageButton ivClear;

  /**
   * Same object as rootView; bind assigns it by casting the root instead of finding a child.
   */
  @NonNull
  public final ConstraintLayout llSection;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvTitle;

  private LayoutCurrentUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView ivAvatar, @NonNull ImageButton ivClear,
      @NonNull ConstraintLayout llSection, @NonNull TextView tvComment, @NonNull TextView tvError,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivClear = ivClear;
    this.llSection = llSection;
    this.tvComment = tvComment;
    this.tvError = tvError;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCurrentUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCurrentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching happens in the next step when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_current_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCurrentUserBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name is reported.
    int id;
    missingId: {
      id = R.id.iv_avatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageButton ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      // This cast sits after the avatar and clear-button lookups. If iv_avatar is missing, the
      // NullPointerException for it wins even when the root is not a ConstraintLayout. If both
      // children exist, a wrong root type throws ClassCastException before tv_comment is checked.
      ConstraintLayout llSection = (ConstraintLayout) rootView;

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutCurrentUserBinding((ConstraintLayout) rootView, ivAvatar, ivClear, llSection,
          tvComment, tvError, tvTitle);
    }
    // The message carries the full resource name, for example ending in id/tv_error when that text
    // view is the one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
