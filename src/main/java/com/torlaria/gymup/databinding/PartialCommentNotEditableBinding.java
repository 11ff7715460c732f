/*
 * Binds partial_comment_not_editable, a LinearLayout with two TextViews, to typed fields.
 * Inflating through either inflate overload leads to bind. bind also accepts a view inflated
 * elsewhere. It yields a binding only when both TextViews are found.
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

public final class PartialCommentNotEditableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvChooseComment;

  @NonNull
  public final TextView tvComment;

  private PartialCommentNotEditableBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvChooseComment, @NonNull TextView tvComment) {
    this.rootView = rootView;
    this.tvChooseComment = tvChooseComment;
    this.tvComment = tvComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to the constructor, typed as LinearLayout.
    return rootView;
  }

  @NonNull
  public static PartialCommentNotEditableBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached, with no parent for layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialCommentNotEditableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching is done separately.
    View root = inflater.inflate(R.layout.partial_comment_not_editable, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialCommentNotEditableBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // tv_chooseComment is checked before tv_comment; id keeps the id of whichever lookup returned
    // null.
    missingId: {
      id = R.id.tv_chooseComment;
      TextView tvChooseComment = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseComment == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      // Built only after both lookups succeed; the cast throws ClassCastException for a
      // non-LinearLayout root.
      return new PartialCommentNotEditableBinding((LinearLayout) rootView, tvChooseComment,
          tvComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reporting the resource name, not the raw int id, lets the message show which view is
    // missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
