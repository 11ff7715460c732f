/*
 * Holds typed references to the views of the item_wexercise layout: a LinearLayout root holding a
 * chronometer, a drag handle image, three LinearLayout containers and six text views. inflate
 * creates the tree and passes it to bind, optionally adding it to a parent first. bind resolves
 * the eleven children by ID in a fixed order and returns a holder only when all are found,
 * otherwise throwing a NullPointerException with the first absent ID. The holder is immutable, so
 * it stays tied to one inflated view tree.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class ItemWexerciseBinding implements ViewBinding {
  /**
   * The outermost view, returned by getRoot and distinct from llMainContainer, which is a child
   * found by ID.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chronometer chFromLastSet;

  @NonNull
  public final ImageView ivDrag;

  @NonNull
  public final LinearLayout llImagesSection;

  /**
   * Looked up under the root like any other child, so the layout must give a nested LinearLayout
   * the ID ll_mainContainer.
   */
  @NonNull
  public final LinearLayout llMainContainer;

  @NonNull
  public final LinearLayout llNamesSection;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvRest;

  @NonNull
  public final TextView tvSetsType;

  @NonNull
  public final TextView tvStat;

  @NonNull
  public final TextView tvSupersetHint;

  @NonNull
  public final TextView tvSupersetStrategy;

  /**
   * Private; the only caller is bind, which has checked each of the eleven views for null first.
   */
  private ItemWexerciseBinding(@NonNull LinearLayout rootView,
      @NonNull Chronometer chFromLastSet, @NonNull ImageView ivDrag,
      @NonNull LinearLayout llImagesSection, @NonNull LinearLayout llMainContainer,
      @NonNull LinearLayout llNamesSection, @NonNull TextView tvComment, @NonNull TextView tvRest,
      @NonNull TextView tvSetsType, @NonNull TextView tvStat, @NonNull TextView tvSupersetHint,
      @NonNull TextView tvSupersetStrategy) {
    this.rootView = rootView;
    this.chFromLastSet = chFromLastSet;
    this.ivDrag = ivDrag;
    this.llImagesSection = llImagesSection;
    this.llMainContainer = llMainContainer;
    this.llNamesSection = llNamesSection;
    this.tvComment = tvComment;
    this.tvRest = tvRest;
    this.tvSetsType = tvSetsType;
    this.tvStat = tvStat;
    this.tvSupersetHint = tvSupersetHint;
    this.tvSupersetStrategy = tvSupersetStrategy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWexerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWexerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false yields parent-aware layout params while still returning the
    // inflated root for bind.
    View root = inflater.inflate(R.layout.item_wexercise, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWexerciseBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // Lookups stop at the first failure, so with several IDs absent only the earliest in this
      // order, starting with ch_fromLastSet, is reported.
      id = R.id.ch_fromLastSet;
      Chronometer chFromLastSet = ViewBindings.findChildViewById(rootView, id);
      if (chFromLastSet == null) {
        break missingId;
      }

      id = R.id.iv_drag;
      ImageView ivDrag = ViewBindings.findChildViewById(rootView, id);
      if (ivDrag == null) {
        break missingId;
      }

      id = R.id.ll_imagesSection;
      LinearLayout llImagesSection = ViewBindings.findChildViewById(rootView, id);
      if (llImagesSection == null) {
        break missingId;
      }

      // A view with this ID that is not a LinearLayout makes the generic lookup throw
      // ClassCastException here instead of breaking out.
      id = R.id.ll_mainContainer;
      LinearLayout llMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMainContainer == null) {
        break missingId;
      }

      id = R.id.ll_namesSection;
      LinearLayout llNamesSection = ViewBindings.findChildViewById(rootView, id);
      if (llNamesSection == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_rest;
      TextView tvRest = ViewBindings.findChildViewById(rootView, id);
      if (tvRest == null) {
        break missingId;
      }

      id = R.id.tv_setsType;
      TextView tvSetsType = ViewBindings.findChildViewById(rootView, id);
      if (tvSetsType == null) {
        break missingId;
      }

      id = R.id.tv_stat;
      TextView tvStat = ViewBindings.findChildViewById(rootView, id);
      if (tvStat == null) {
        break missingId;
      }

      id = R.id.tv_supersetHint;
      TextView tvSupersetHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSupersetHint == null) {
        break missingId;
      }

      id = R.id.tv_supersetStrategy;
      TextView tvSupersetStrategy = ViewBindings.findChildViewById(rootView, id);
      if (tvSupersetStrategy == null) {
        break missingId;
      }

      // All eleven references are non-null here; the cast requires the root to be a LinearLayout.
      return new ItemWexerciseBinding((LinearLayout) rootView, chFromLastSet, ivDrag,
          llImagesSection, llMainContainer, llNamesSection, tvComment, tvRest, tvSetsType, tvStat,
          tvSupersetHint, tvSupersetStrategy);
    }
    // The full resource name, such as com.torlaria.gymup:id/tv_stat, replaces the bare integer in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
