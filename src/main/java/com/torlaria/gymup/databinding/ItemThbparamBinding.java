/*
 * Binds the item_thbparam layout: a LinearLayout root with an info image button, a circular image
 * and two text views. Both inflate overloads end in bind, which resolves the four children in
 * order and constructs the binding only when every lookup succeeds. A failed lookup throws a
 * NullPointerException naming the resource that could not be found.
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

@SuppressWarnings("all")
public final class ItemThbparamBinding implements ViewBinding {
  /**
   * getRoot returns this with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibInfo;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final TextView tvMainInfo;

  @NonNull
  public final TextView tvName;

  /**
   * Instances are made only by bind, after every view has been checked for null.
   */
  private ItemThbparamBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibInfo,
      @NonNull CircleImageView ivImage, @NonNull TextView tvMainInfo, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ibInfo = ibInfo;
    this.ivImage = ivImage;
    this.tvMainInfo = tvMainInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThbparamBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are ignored and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThbparamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root rather than parent, which bind
    // requires.
    View root = inflater.inflate(R.layout.item_thbparam, parent, false);
    // Requires a non-null parent; addView on null throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThbparamBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Assigning id before each search lets a break carry the missing id out: a root with ib_info
    // but no iv_image reports iv_image, and tv_mainInfo and tv_name are skipped.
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

      id = R.id.tv_mainInfo;
      TextView tvMainInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMainInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // All four lookups passed; the cast throws ClassCastException unless rootView is a
      // LinearLayout.
      return new ItemThbparamBinding((LinearLayout) rootView, ibInfo, ivImage, tvMainInfo, tvName);
    }
    // The id left by the break is turned into its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
