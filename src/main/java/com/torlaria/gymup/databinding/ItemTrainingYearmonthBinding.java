/*
 * Holds typed references to the views of the item_training_yearmonth layout: a LinearLayout root
 * with a circular indicator image from the CircleImageView library, an AppCompat expand icon and
 * three text views. inflate builds the tree, optionally adds it to a parent and then calls bind.
 * bind resolves the five children by ID in a fixed order and either returns a fully populated
 * holder or throws a NullPointerException naming the first absent ID.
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

public final class ItemTrainingYearmonthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the CircleImageView library class, so the layout must declare that widget type under
   * civ_indicator.
   */
  @NonNull
  public final CircleImageView civIndicator;

  @NonNull
  public final AppCompatImageView ivExpandableIcon;

  @NonNull
  public final TextView tvChildAmount;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvGroupParam;

  private ItemTrainingYearmonthBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView civIndicator, @NonNull AppCompatImageView ivExpandableIcon,
      @NonNull TextView tvChildAmount, @NonNull TextView tvComment, @NonNull TextView tvGroupParam) {
    this.rootView = rootView;
    this.civIndicator = civIndicator;
    this.ivExpandableIcon = ivExpandableIcon;
    this.tvChildAmount = tvChildAmount;
    this.tvComment = tvComment;
    this.tvGroupParam = tvGroupParam;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrainingYearmonthBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not derived from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrainingYearmonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params; attaching happens afterwards so inflate
    // returns the new root rather than the parent.
    View root = inflater.inflate(R.layout.item_training_yearmonth, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrainingYearmonthBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.civ_indicator;
      // findChildViewById is generic, so a view with this ID of another class fails with
      // ClassCastException at this assignment rather than returning null.
      CircleImageView civIndicator = ViewBindings.findChildViewById(rootView, id);
      if (civIndicator == null) {
        break missingId;
      }

      id = R.id.iv_expandableIcon;
      AppCompatImageView ivExpandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandableIcon == null) {
        break missingId;
      }

      id = R.id.tv_childAmount;
      TextView tvChildAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvChildAmount == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_groupParam;
      TextView tvGroupParam = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupParam == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout or this cast throws.
      return new ItemTrainingYearmonthBinding((LinearLayout) rootView, civIndicator,
          ivExpandableIcon, tvChildAmount, tvComment, tvGroupParam);
    }
    // Looked up only on the failure path, after id already holds the ID that broke out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
