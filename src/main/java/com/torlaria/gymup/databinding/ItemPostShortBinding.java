/*
 * Wraps the item_post_short layout, four TextViews inside a LinearLayout root, in a binding with
 * public final references. Both inflate overloads funnel into bind, which resolves the four IDs
 * one after another. It stops at the first missing one with a NullPointerException, and a binding
 * is constructed only when all four were found.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ItemPostShortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvLikeAmount;

  @NonNull
  public final TextView tvNameAbbr;

  @NonNull
  public final TextView tvUsername;

  /**
   * Stores the given references as they are, with no checks, since bind does them before calling.
   */
  private ItemPostShortBinding(@NonNull LinearLayout rootView, @NonNull TextView tvComment,
      @NonNull TextView tvLikeAmount, @NonNull TextView tvNameAbbr, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.tvComment = tvComment;
    this.tvLikeAmount = tvLikeAmount;
    this.tvNameAbbr = tvNameAbbr;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPostShortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPostShortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params but does not attach. When attachToParent is
    // true the root is added here, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.item_post_short, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPostShortBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run tv_comment, tv_likeAmount, tv_nameAbbr, then tv_username. If tv_likeAmount and
      // tv_username are both absent, the message names tv_likeAmount.
      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_likeAmount;
      TextView tvLikeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeAmount == null) {
        break missingId;
      }

      id = R.id.tv_nameAbbr;
      TextView tvNameAbbr = ViewBindings.findChildViewById(rootView, id);
      if (tvNameAbbr == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      return new ItemPostShortBinding((LinearLayout) rootView, tvComment, tvLikeAmount, tvNameAbbr,
          tvUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
