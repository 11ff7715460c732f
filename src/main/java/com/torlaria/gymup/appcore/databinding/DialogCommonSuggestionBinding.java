/*
 * Binds the R.layout.dialog_common_suggestion tree, a ConstraintLayout holding two
 * MaterialButtons, an ImageView and two TextViews, to public final fields. The inflate overloads
 * create the tree and delegate to bind. bind looks up the five children by ID in field order and
 * constructs the holder only when all are present. Otherwise it throws a NullPointerException
 * whose message carries the resource name of the first missing child.
 */
package com.torlaria.gymup.appcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.appcore.R;
import com.google.android.material.button.MaterialButton;

public final class DialogCommonSuggestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnNegative;

  @NonNull
  public final MaterialButton btnPositive;

  @NonNull
  public final ImageView ivSyncIcon;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every instance comes from bind with all five children already found; btnNegative
   * and btnPositive share a type, so swapping their order in bind's call would still compile but
   * mix up the fields.
   */
  private DialogCommonSuggestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnNegative, @NonNull MaterialButton btnPositive,
      @NonNull ImageView ivSyncIcon, @NonNull TextView tvMsg, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.ivSyncIcon = ivSyncIcon;
    this.tvMsg = tvMsg;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root, not the parent; bind expects
    // that root. Attaching is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_common_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonSuggestionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each null result jumps past the return to the error path, leaving id set to the ID that
    // failed; only that first failure is reported.
    missingId: {
      id = R.id.btn_negative;
      MaterialButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      MaterialButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.iv_syncIcon;
      ImageView ivSyncIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncIcon == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout; another root type
      // throws ClassCastException here.
      return new DialogCommonSuggestionBinding((ConstraintLayout) rootView, btnNegative, btnPositive,
          ivSyncIcon, tvMsg, tvTitle);
    }
    // Turns the integer ID into its resource name so the exception message shows which view the
    // layout lacks, rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
