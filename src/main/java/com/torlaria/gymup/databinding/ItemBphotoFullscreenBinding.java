/*
 * Binds the item_bphoto_fullscreen layout, giving a PhotoView from the chrisbanes photoview
 * library and two TextViews under a FrameLayout root. Both inflate overloads feed bind, which
 * resolves the three ids in order and throws naming the first missing one.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.github.chrisbanes.photoview.PhotoView;

public final class ItemBphotoFullscreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView ivImage;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvMainInfo;

  /**
   * Private, so every instance comes from bind with all three views present.
   */
  private ItemBphotoFullscreenBinding(@NonNull FrameLayout rootView, @NonNull PhotoView ivImage,
      @NonNull TextView tvComment, @NonNull TextView tvMainInfo) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.tvComment = tvComment;
    this.tvMainInfo = tvMainInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBphotoFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBphotoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view to parent only when attachToParent is true; that case
    // needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.item_bphoto_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBphotoFullscreenBinding bind(@NonNull View rootView) {
    int id;
    // Order is iv_image, tv_comment, tv_mainInfo; a null result breaks out with id still naming
    // that view.
    missingId: {
      id = R.id.iv_image;
      // The lookup result is typed as PhotoView, so a child with this id of another class throws
      // ClassCastException instead of being treated as missing.
      PhotoView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_mainInfo;
      TextView tvMainInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMainInfo == null) {
        break missingId;
      }

      // Casts the root to FrameLayout, so the layout's top element must be one.
      return new ItemBphotoFullscreenBinding((FrameLayout) rootView, ivImage, tvComment,
          tvMainInfo);
    }
    // A missing tv_mainInfo, for example, gives a message ending in that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
