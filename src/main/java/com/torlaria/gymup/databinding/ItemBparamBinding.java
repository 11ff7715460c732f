/*
 * Holds typed references to the views of the item_bparam layout: a CircleImageView from the
 * hdodenhof circleimageview library and five TextViews under a LinearLayout root. Callers inflate
 * through either inflate overload or pass an existing root to bind. bind checks the six ids one
 * after another and throws on the first one it cannot find, so a returned binding always has all
 * of its fields set.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemBparamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvDiff;

  @NonNull
  public final TextView tvParameter;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, and only after every lookup has returned a view.
   */
  private ItemBparamBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView ivImage,
      @NonNull TextView tvComment, @NonNull TextView tvDiff, @NonNull TextView tvParameter,
      @NonNull TextView tvSize, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.tvComment = tvComment;
    this.tvDiff = tvDiff;
    this.tvParameter = tvParameter;
    this.tvSize = tvSize;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBparamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBparamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the view is added to parent afterwards when
    // attachToParent is true, which needs a non-null parent or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_bparam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBparamBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labelled block skips the constructor call and leaves id set to the lookup
    // that failed.
    missingId: {
      id = R.id.iv_image;
      // findChildViewById returns the child already typed as CircleImageView, so a child with this
      // id but another view class fails with ClassCastException rather than being skipped.
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_diff;
      TextView tvDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvDiff == null) {
        break missingId;
      }

      id = R.id.tv_parameter;
      TextView tvParameter = ViewBindings.findChildViewById(rootView, id);
      if (tvParameter == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so the layout must keep a LinearLayout at its top.
      return new ItemBparamBinding((LinearLayout) rootView, ivImage, tvComment, tvDiff,
          tvParameter, tvSize, tvTitle);
    }
    // With tv_diff missing, for example, the lookups for iv_image and tv_comment succeed, id
    // becomes R.id.tv_diff, and the exception message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
