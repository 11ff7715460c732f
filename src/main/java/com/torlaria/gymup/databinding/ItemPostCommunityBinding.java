/*
 * Binds item_post_community: a circular image view from the CircleImageView library and four
 * TextViews below a LinearLayout root. inflate makes the views from the layout and feeds the root
 * to bind. bind checks the five IDs in order and either passes them to the private constructor or
 * throws, naming the first absent one. Fields are final and set once, and getRoot returns the same
 * root given to bind.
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

public final class ItemPostCommunityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView ivExerciseImage;

  @NonNull
  public final TextView tvEntityName;

  @NonNull
  public final TextView tvLikeAmount;

  @NonNull
  public final TextView tvNameAndDate;

  @NonNull
  public final TextView tvPost;

  /**
   * Only bind calls this, after every lookup returned non-null.
   */
  private ItemPostCommunityBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView ivExerciseImage, @NonNull TextView tvEntityName,
      @NonNull TextView tvLikeAmount, @NonNull TextView tvNameAndDate, @NonNull TextView tvPost) {
    this.rootView = rootView;
    this.ivExerciseImage = ivExerciseImage;
    this.tvEntityName = tvEntityName;
    this.tvLikeAmount = tvLikeAmount;
    this.tvNameAndDate = tvNameAndDate;
    this.tvPost = tvPost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPostCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPostCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater so that bind gets the inflated
    // root. With attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.item_post_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPostCommunityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // iv_exerciseImage is checked first. id always holds the ID of the lookup in progress, which
      // is what the message below reports.
      id = R.id.iv_exerciseImage;
      CircleImageView ivExerciseImage = ViewBindings.findChildViewById(rootView, id);
      if (ivExerciseImage == null) {
        break missingId;
      }

      id = R.id.tv_entityName;
      TextView tvEntityName = ViewBindings.findChildViewById(rootView, id);
      if (tvEntityName == null) {
        break missingId;
      }

      id = R.id.tv_likeAmount;
      TextView tvLikeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeAmount == null) {
        break missingId;
      }

      id = R.id.tv_nameAndDate;
      TextView tvNameAndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvNameAndDate == null) {
        break missingId;
      }

      id = R.id.tv_post;
      TextView tvPost = ViewBindings.findChildViewById(rootView, id);
      if (tvPost == null) {
        break missingId;
      }

      // Casts the root view; a root that is not a LinearLayout throws ClassCastException instead
      // of the missing-view exception.
      return new ItemPostCommunityBinding((LinearLayout) rootView, ivExerciseImage, tvEntityName,
          tvLikeAmount, tvNameAndDate, tvPost);
    }
    // For a missing tv_post the message reads "Missing required view with ID:
    // com.torlaria.gymup:id/tv_post".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
