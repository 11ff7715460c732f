/*
 * Binds the item_thexercise layout: a LinearLayout root with an info image button, a circular
 * image, favourite and lock image views and three text views. The inflate overloads inflate the
 * tree and delegate to bind. bind resolves these seven children in a fixed order and returns a
 * binding only when every one is found. Otherwise it stops at the first gap and throws a
 * NullPointerException whose message carries that view's resource name.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressWarnings("all")
public final class ItemThexerciseBinding implements ViewBinding {
  /**
   * Returned from getRoot with the LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibInfo;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final ImageView ivIsFavorite;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  /**
   * Private, so the seven views always come from bind, which has already confirmed each of them.
   */
  private ItemThexerciseBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibInfo,
      @NonNull CircleImageView ivImage, @NonNull ImageView ivIsFavorite,
      @NonNull ImageView ivLock, @NonNull TextView tvComment, @NonNull TextView tvInfo,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ibInfo = ibInfo;
    this.ivImage = ivImage;
    this.ivIsFavorite = ivIsFavorite;
    this.ivLock = ivLock;
    this.tvComment = tvComment;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThexerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, leaving the root unattached and its layout_ attributes unapplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThexerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root for bind while still building layout params from
    // parent when one is given.
    View root = inflater.inflate(R.layout.item_thexercise, parent, false);
    // Passing true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThexerciseBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Each of the seven steps records its id first, so a break reports the first view not found:
    // if the first four are found but tv_comment is missing, tv_comment is named and tv_info and
    // tv_name are never searched. Lookup order therefore decides which id appears when several are
    // missing.
    missingId: {
      id = R.id.ib_info;
      ImageButton ibInfo = ViewBindings.findChildViewById(rootView, id);
      if (ibInfo == null) {
        break missingId;
      }

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_isFavorite;
      ImageView ivIsFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivIsFavorite == null) {
        break missingId;
      }

      id = R.id.iv_lock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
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

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; a rootView that is not a LinearLayout throws
      // ClassCastException.
      return new ItemThexerciseBinding((LinearLayout) rootView, ibInfo, ivImage, ivIsFavorite,
          ivLock, tvComment, tvInfo, tvName);
    }
    // Resolves the id kept by the break to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
