/*
 * Holds typed references to the views of the item_thprogram layout: a LinearLayout root with an
 * info button, a lock image and title, comment and tags text. Both inflate methods build the view
 * tree and pass it to bind, which looks up each child by ID and either builds the holder or
 * throws, naming the first ID it could not find. Callers then reach the children through the
 * public final fields and the root through getRoot.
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

public final class ItemThprogramBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibInfo;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvTags;

  @NonNull
  public final TextView tvTitle;

  private ItemThprogramBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibInfo,
      @NonNull ImageView ivLock, @NonNull TextView tvComment, @NonNull TextView tvTags,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ibInfo = ibInfo;
    this.ivLock = ivLock;
    this.tvComment = tvComment;
    this.tvTags = tvTags;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThprogramBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThprogramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false while still passing parent lets the inflater apply the parent's layout
    // params but return the inflated root rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.item_thprogram, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThprogramBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.ib_info;
      ImageButton ibInfo = ViewBindings.findChildViewById(rootView, id);
      if (ibInfo == null) {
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

      id = R.id.tv_tags;
      TextView tvTags = ViewBindings.findChildViewById(rootView, id);
      if (tvTags == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound view is not a LinearLayout.
      return new ItemThprogramBinding((LinearLayout) rootView, ibInfo, ivLock, tvComment, tvTags,
          tvTitle);
    }
    // Turns the numeric ID into its full resource name, such as com.torlaria.gymup:id/iv_lock, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
