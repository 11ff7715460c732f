/*
 * Binds partial_comment, a LinearLayout holding an EditText and a TextView, to typed fields. Both
 * inflate overloads inflate the layout and pass the result to bind. bind returns a binding only if
 * both children are present and the root is a LinearLayout.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class PartialCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final TextView tvChooseComment;

  private PartialCommentBinding(@NonNull LinearLayout rootView, @NonNull EditText etComment,
      @NonNull TextView tvChooseComment) {
    this.rootView = rootView;
    this.etComment = etComment;
    this.tvChooseComment = tvChooseComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root held since construction, typed as LinearLayout.
    return rootView;
  }

  @NonNull
  public static PartialCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, no attachment: the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed regardless; attaching is done by addView so bind always gets the inflated
    // root, not the parent.
    View root = inflater.inflate(R.layout.partial_comment, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialCommentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // et_comment is looked up before tv_chooseComment; id holds whichever failed first when the
    // block is left early.
    missingId: {
      id = R.id.et_comment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.tv_chooseComment;
      TextView tvChooseComment = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseComment == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new PartialCommentBinding((LinearLayout) rootView, etComment, tvChooseComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
