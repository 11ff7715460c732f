/*
 * Typed holder for the dialog_month_comment layout, a FrameLayout whose one bound child is an
 * included view with id inc_comment. bind finds that view and wraps it via
 * PartialCommentBinding.bind, storing the result as incComment. The include's own views are
 * therefore reached through that nested binding. If inc_comment is absent, bind throws with its
 * resource name.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class DialogMonthCommentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PartialCommentBinding incComment;

  private DialogMonthCommentBinding(@NonNull FrameLayout rootView,
      @NonNull PartialCommentBinding incComment) {
    this.rootView = rootView;
    this.incComment = incComment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMonthCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMonthCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params because attach is off; adding happens after, and a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_month_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMonthCommentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.inc_comment;
      // Typed only as View, because PartialCommentBinding.bind takes a View and handles the
      // included layout's own children.
      View incComment = ViewBindings.findChildViewById(rootView, id);
      if (incComment == null) {
        break missingId;
      }
      PartialCommentBinding binding_incComment = PartialCommentBinding.bind(incComment);

      // The root is cast to FrameLayout, so a layout with another root type fails here.
      return new DialogMonthCommentBinding((FrameLayout) rootView, binding_incComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
