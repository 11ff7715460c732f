/*
 * Holds typed references to the views of the item_user layout: a LinearLayout root with a
 * chronometer, an info button, a circular image and four text views. inflate creates the tree,
 * optionally adds it to a parent and hands it to bind. bind resolves all seven children by ID in
 * order and builds the holder only when every one is found; otherwise it throws a
 * NullPointerException naming the first absent ID. The public fields are final, so a holder always
 * points at the same views it was bound to.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A Chronometer, so callers can set its base time and start or stop it through this reference.
   */
  @NonNull
  public final Chronometer chFromStartWorkout;

  @NonNull
  public final ImageButton ibInfo;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvWorkoutLandmark;

  /**
   * Private, so every instance comes from bind with all seven views already verified as present.
   */
  private ItemUserBinding(@NonNull LinearLayout rootView,
      @NonNull Chronometer chFromStartWorkout, @NonNull ImageButton ibInfo,
      @NonNull CircleImageView ivImage, @NonNull TextView tvComment,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvName,
      @NonNull TextView tvWorkoutLandmark) {
    this.rootView = rootView;
    this.chFromStartWorkout = chFromStartWorkout;
    this.ibInfo = ibInfo;
    this.ivImage = ivImage;
    this.tvComment = tvComment;
    this.tvCreatedAt = tvCreatedAt;
    this.tvName = tvName;
    this.tvWorkoutLandmark = tvWorkoutLandmark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when a parent is given, so the inflater returns this root for bind
    // instead of returning the parent.
    View root = inflater.inflate(R.layout.item_user, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // Each lookup first stores its ID in id, so the code after the block reports the right one;
      // for example, if iv_image is absent, the four lookups after it are skipped and the message
      // names iv_image.
      id = R.id.ch_fromStartWorkout;
      Chronometer chFromStartWorkout = ViewBindings.findChildViewById(rootView, id);
      if (chFromStartWorkout == null) {
        break missingId;
      }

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

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_createdAt;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_workoutLandmark;
      TextView tvWorkoutLandmark = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkoutLandmark == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast requires the root to be a
      // LinearLayout.
      return new ItemUserBinding((LinearLayout) rootView, chFromStartWorkout, ibInfo, ivImage,
          tvComment, tvCreatedAt, tvName, tvWorkoutLandmark);
    }
    // Converts the failing numeric ID into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
