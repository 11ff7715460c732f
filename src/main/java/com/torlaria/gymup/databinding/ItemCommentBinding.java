/*
 * Holds the three child views of the item_comment layout under a LinearLayout root, obtained
 * through inflate or bind. bind looks up the favorite indicator, the comment text and the info
 * text in that order, and it builds the binding only when all three are found.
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

public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFavoriteIndicator;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvInfo;

  private ItemCommentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivFavoriteIndicator, @NonNull TextView tvComment,
      @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.ivFavoriteIndicator = ivFavoriteIndicator;
    this.tvComment = tvComment;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so nothing is attached and the root's layout_
    // attributes have no parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_favoriteIndicator;
      ImageView ivFavoriteIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivFavoriteIndicator == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when rootView is not a LinearLayout, even if all
      // three ids are found.
      return new ItemCommentBinding((LinearLayout) rootView, ivFavoriteIndicator, tvComment,
          tvInfo);
    }
    // Example: a root containing iv_favoriteIndicator but no tv_comment stops at the second
    // lookup, and the message names tv_comment; tv_info is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
