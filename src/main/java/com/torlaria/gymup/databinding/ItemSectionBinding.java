/*
 * Binds the item_section layout, whose LinearLayout root holds an expand icon, a circular image
 * and two text views. The inflate overloads build the view tree and pass it to bind. bind resolves
 * the four children in order and builds the object only when none is missing; otherwise it throws
 * a NullPointerException carrying the name of the first absent id.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressWarnings("all")
public final class ItemSectionBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout rather than a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivExpandableIcon;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final TextView tvChildAmount;

  @NonNull
  public final TextView tvName;

  /**
   * Only bind calls this, after confirming every view is non-null.
   */
  private ItemSectionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivExpandableIcon, @NonNull CircleImageView ivImage,
      @NonNull TextView tvChildAmount, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivExpandableIcon = ivExpandableIcon;
    this.ivImage = ivImage;
    this.tvChildAmount = tvChildAmount;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the call returns the inflated root, not the parent, leaving
    // bind a view whose children it can search.
    View root = inflater.inflate(R.layout.item_section, parent, false);
    // A null parent with attachToParent true fails with NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // id always holds the id being searched, so the exception reports the right view: if
    // iv_expandableIcon and iv_image are found but tv_childAmount is not, tv_childAmount is named
    // and tv_name is never looked up.
    missingId: {
      id = R.id.iv_expandableIcon;
      AppCompatImageView ivExpandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandableIcon == null) {
        break missingId;
      }

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_childAmount;
      TextView tvChildAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvChildAmount == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // All four views were found; the cast requires the root to be a LinearLayout and throws
      // ClassCastException otherwise.
      return new ItemSectionBinding((LinearLayout) rootView, ivExpandableIcon, ivImage,
          tvChildAmount, tvName);
    }
    // getResourceName turns the integer id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
