/*
 * Binds the five child views of the item_note layout (a drag handle, a circular image from the
 * CircleImageView library and three text views) under a LinearLayout root. Instances come only
 * from bind, reached directly or through inflate. bind resolves each ID in a fixed order and
 * throws on the first one absent, so all fields are non-null from construction on and never
 * change.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDrag;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final TextView tvComposeTime;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTitle;

  private ItemNoteBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDrag,
      @NonNull CircleImageView ivImage, @NonNull TextView tvComposeTime, @NonNull TextView tvText,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivDrag = ivDrag;
    this.ivImage = ivImage;
    this.tvComposeTime = tvComposeTime;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflating, not by the inflater. A true flag with
    // a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.iv_drag;
      // findChildViewById searches the views under rootView. A child that is present but of
      // another class fails at this assignment with ClassCastException, not with the missing-view
      // message.
      ImageView ivDrag = ViewBindings.findChildViewById(rootView, id);
      if (ivDrag == null) {
        break missingId;
      }

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_composeTime;
      TextView tvComposeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvComposeTime == null) {
        break missingId;
      }

      // The order of checks decides which ID the exception names when several views are missing: a
      // layout lacking both tvText and tvTitle reports tvText.
      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; the root cast requires a
      // LinearLayout.
      return new ItemNoteBinding((LinearLayout) rootView, ivDrag, ivImage, tvComposeTime, tvText,
          tvTitle);
    }
    // Turns the ID into its resource name for the message, for example
    // com.torlaria.gymup:id/iv_drag.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
