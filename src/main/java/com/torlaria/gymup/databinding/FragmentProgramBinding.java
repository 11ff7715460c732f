/*
 * Binds the fragment_program layout, whose root is a NestedScrollView, to typed fields for its
 * comment view, info area, item list, three text views and an included no-items hint. Both inflate
 * overloads inflate the layout and hand the result to bind, and callers with an existing view can
 * call bind directly. bind looks up each required child once, so later access through the fields
 * needs no tree search. It throws a NullPointerException naming the first id it cannot find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.ui.widget.CommentView;

public final class FragmentProgramBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CommentView cvComment;

  @NonNull
  public final PartialNoItemsHintBinding inHint;

  @NonNull
  public final LinearLayout llInfoArea;

  /**
   * Taken from the root by a cast, not found by id, so it always refers to the root view.
   */
  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvComposeTime;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvName;

  private FragmentProgramBinding(@NonNull NestedScrollView rootView, @NonNull CommentView cvComment,
      @NonNull PartialNoItemsHintBinding inHint, @NonNull LinearLayout llInfoArea,
      @NonNull NestedScrollView nsvRoot, @NonNull RecyclerView rvItems,
      @NonNull TextView tvComposeTime, @NonNull TextView tvDescription, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.cvComment = cvComment;
    this.inHint = inHint;
    this.llInfoArea = llInfoArea;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.tvComposeTime = tvComposeTime;
    this.tvDescription = tvDescription;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root comes back detached and without layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the call returns the layout root rather than the
    // parent, while a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_program, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgramBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cv_comment;
      CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
      if (cvComment == null) {
        break missingId;
      }

      id = R.id.in_hint;
      // Found as a plain View because it is the root of an included layout, which is bound just
      // below.
      View inHint = ViewBindings.findChildViewById(rootView, id);
      if (inHint == null) {
        break missingId;
      }
      // This can itself throw if the included layout lacks one of its own required views.
      PartialNoItemsHintBinding binding_inHint = PartialNoItemsHintBinding.bind(inHint);

      id = R.id.ll_infoArea;
      LinearLayout llInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (llInfoArea == null) {
        break missingId;
      }

      // A root that is not a NestedScrollView throws ClassCastException here, but only after the
      // three checks above pass, so a missing cv_comment, in_hint or ll_infoArea is reported
      // first.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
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

      return new FragmentProgramBinding((NestedScrollView) rootView, cvComment, binding_inHint,
          llInfoArea, nsvRoot, rvItems, tvComposeTime, tvDescription, tvName);
    }
    // Reached only through a break, so id still holds the failed lookup's id; if tv_description is
    // absent, id was set to R.id.tv_description just before the break and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
