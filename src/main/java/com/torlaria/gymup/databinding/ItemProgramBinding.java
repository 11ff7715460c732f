/*
 * Gives typed access to the seven child views of item_program: an ImageButton, a circular image
 * from the CircleImageView library and five TextViews, under a LinearLayout root. inflate creates
 * the hierarchy, and bind looks each child up by ID and throws on the first one absent. Only
 * complete bindings reach the private constructor. Nothing is shared between instances; each holds
 * references into its own inflated tree.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibInfo;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvComposeTime;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNew;

  /**
   * Private: bind is the only caller and has already made sure each argument is non-null.
   */
  private ItemProgramBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibInfo,
      @NonNull CircleImageView ivImage, @NonNull TextView tvComment,
      @NonNull TextView tvComposeTime, @NonNull TextView tvDescription, @NonNull TextView tvName,
      @NonNull TextView tvNew) {
    this.rootView = rootView;
    this.ibInfo = ibInfo;
    this.ivImage = ivImage;
    this.tvComment = tvComment;
    this.tvComposeTime = tvComposeTime;
    this.tvDescription = tvDescription;
    this.tvName = tvName;
    this.tvNew = tvNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent; the root is neither attached nor given parent-based
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when attaching is wanted, so the returned View is the item
    // root that bind expects. Attaching is then done by addView.
    View root = inflater.inflate(R.layout.item_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProgramBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labeled block: each failed lookup breaks to the code after it, where id still names the
    // view that was not found.
    missingId: {
      id = R.id.ib_info;
      ImageButton ibInfo = ViewBindings.findChildViewById(rootView, id);
      if (ibInfo == null) {
        break missingId;
      }

      id = R.id.iv_image;
      // The declared type drives an unchecked cast. A view with this ID that is not a
      // CircleImageView throws ClassCastException rather than the missing-view exception.
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_composeTime;
      TextView tvComposeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvComposeTime == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_new;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      return new ItemProgramBinding((LinearLayout) rootView, ibInfo, ivImage, tvComment,
          tvComposeTime, tvDescription, tvName, tvNew);
    }
    // Reached only via break. A missing tv_new after six found views yields a message ending in
    // id/tv_new.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
