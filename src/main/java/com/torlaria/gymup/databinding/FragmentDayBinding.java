/*
 * Binds the fragment_day layout, a NestedScrollView root with name and description texts, an info
 * area, a comment widget, a RecyclerView and an included empty-list hint. bind searches for each
 * child by id in a fixed order, wraps the include in PartialNoItemsHintBinding and returns the
 * filled holder; the first absent view ends the search with a NullPointerException naming it.
 * nsvRoot and rootView end up as the same NestedScrollView.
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

/**
 * @noinspection NullableProblems
 */
public final class FragmentDayBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CommentView cvComment;

  /**
   * A nested binding for the included hint layout, built from the include's root view during bind.
   */
  @NonNull
  public final PartialNoItemsHintBinding incHint;

  @NonNull
  public final LinearLayout llInfoArea;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvName;

  private FragmentDayBinding(@NonNull NestedScrollView rootView, @NonNull CommentView cvComment,
      @NonNull PartialNoItemsHintBinding incHint, @NonNull LinearLayout llInfoArea,
      @NonNull NestedScrollView nsvRoot, @NonNull RecyclerView rvItems,
      @NonNull TextView tvDescription, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.cvComment = cvComment;
    this.incHint = incHint;
    this.llInfoArea = llInfoArea;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.tvDescription = tvDescription;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The result is assigned to a CommentView variable, so the implicit cast fails with
      // ClassCastException if the view under cv_comment is of another class.
      id = R.id.cv_comment;
      CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
      if (cvComment == null) {
        break missingId;
      }

      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      PartialNoItemsHintBinding binding_incHint = PartialNoItemsHintBinding.bind(incHint);

      id = R.id.ll_infoArea;
      LinearLayout llInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (llInfoArea == null) {
        break missingId;
      }

      // The root is reused rather than searched for, so nsvRoot cannot be missing and needs no id
      // check.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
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

      // rootView is cast a second time here; it is the same object already stored in nsvRoot.
      return new FragmentDayBinding((NestedScrollView) rootView, cvComment, binding_incHint,
          llInfoArea, nsvRoot, rvItems, tvDescription, tvName);
    }
    // id still holds the value set just before the failed lookup, for example R.id.tv_name when
    // only the name view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
