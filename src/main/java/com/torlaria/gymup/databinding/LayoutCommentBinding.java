/*
 * Binds the layout_comment layout: inflate produces the root view, and bind resolves an edit
 * field, an image button and two text views from it by id into final fields. Both inflate
 * overloads lead into bind, so a binding exists only when all four children were found. Otherwise
 * a NullPointerException names the first one missing.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class LayoutCommentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etText;

  @NonNull
  public final ImageButton ibMore;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvTitle;

  private LayoutCommentBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etText,
      @NonNull ImageButton ibMore, @NonNull TextView tvChoose, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etText = etText;
    this.ibMore = ibMore;
    this.tvChoose = tvChoose;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToParent separately decides whether the
    // new root is added to it.
    View root = inflater.inflate(R.layout.layout_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name is reported.
    int id;
    missingId: {
      // Lookups run in a fixed order and id is overwritten before each one. If two children are
      // missing, say ib_more and tv_title, the exception names ib_more, the first one checked.
      id = R.id.et_text;
      EditText etText = ViewBindings.findChildViewById(rootView, id);
      if (etText == null) {
        break missingId;
      }

      id = R.id.ib_more;
      ImageButton ibMore = ViewBindings.findChildViewById(rootView, id);
      if (ibMore == null) {
        break missingId;
      }

      id = R.id.tv_choose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups succeed, so a wrong root
      // type surfaces as ClassCastException only when every child exists.
      return new LayoutCommentBinding((ConstraintLayout) rootView, etText, ibMore, tvChoose,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
