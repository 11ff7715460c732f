/*
 * Collects typed references to the eight child views of item_post: two MaterialButtons, two
 * ImageViews, three TextViews and a plain View, held under a LinearLayout root. inflate produces
 * the view tree, and bind resolves every child by ID before anything is constructed. A caller
 * therefore gets either a complete binding or an exception naming the first missing ID.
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
import com.google.android.material.button.MaterialButton;

public final class ItemPostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAnswer;

  @NonNull
  public final MaterialButton btnChangeLang;

  @NonNull
  public final ImageView ivDislike;

  @NonNull
  public final ImageView ivLike;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvLikeAmount;

  @NonNull
  public final TextView tvUsername;

  /**
   * Typed only as View, so a view of any class with this ID passes the lookup without a cast
   * failure.
   */
  @NonNull
  public final View viOffset;

  private ItemPostBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAnswer,
      @NonNull MaterialButton btnChangeLang, @NonNull ImageView ivDislike,
      @NonNull ImageView ivLike, @NonNull TextView tvComment, @NonNull TextView tvLikeAmount,
      @NonNull TextView tvUsername, @NonNull View viOffset) {
    this.rootView = rootView;
    this.btnAnswer = btnAnswer;
    this.btnChangeLang = btnChangeLang;
    this.ivDislike = ivDislike;
    this.ivLike = ivLike;
    this.tvComment = tvComment;
    this.tvLikeAmount = tvLikeAmount;
    this.tvUsername = tvUsername;
    this.viOffset = viOffset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with a null parent and attach false, which leaves the caller to add getRoot()
   * to a container.
   */
  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater size the root for that parent without adding
    // it. The add below is separate, so a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPostBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id, looks up the view under rootView and breaks out on null. The checks run
    // in field order, starting with btn_answer.
    missingId: {
      id = R.id.btn_answer;
      MaterialButton btnAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = R.id.btn_changeLang;
      MaterialButton btnChangeLang = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeLang == null) {
        break missingId;
      }

      id = R.id.iv_dislike;
      ImageView ivDislike = ViewBindings.findChildViewById(rootView, id);
      if (ivDislike == null) {
        break missingId;
      }

      id = R.id.iv_like;
      ImageView ivLike = ViewBindings.findChildViewById(rootView, id);
      if (ivLike == null) {
        break missingId;
      }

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

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // vi_offset is checked last, so it is reported only when all seven earlier views were found.
      id = R.id.vi_offset;
      View viOffset = ViewBindings.findChildViewById(rootView, id);
      if (viOffset == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a different root class fails here with ClassCastException
      // after all lookups have succeeded.
      return new ItemPostBinding((LinearLayout) rootView, btnAnswer, btnChangeLang, ivDislike,
          ivLike, tvComment, tvLikeAmount, tvUsername, viOffset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
