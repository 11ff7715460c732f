/*
 * Binds partial_comment_not_editable_more to typed fields: an ImageButton and two TextViews under
 * a LinearLayout root. Both inflate overloads finish in bind. bind can also be called directly on
 * an existing view of this layout. The binding is returned only if all three children exist, so
 * every field it exposes is non-null.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class PartialCommentNotEditableMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibCommentMenu;

  @NonNull
  public final TextView tvChooseComment;

  @NonNull
  public final TextView tvComment;

  private PartialCommentNotEditableMoreBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton ibCommentMenu, @NonNull TextView tvChooseComment,
      @NonNull TextView tvComment) {
    this.rootView = rootView;
    this.ibCommentMenu = ibCommentMenu;
    this.tvChooseComment = tvChooseComment;
    this.tvComment = tvComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout given to bind.
    return rootView;
  }

  @NonNull
  public static PartialCommentNotEditableMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialCommentNotEditableMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent, when given, still provides layout
    // params.
    View root = inflater.inflate(R.layout.partial_comment_not_editable_more, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialCommentNotEditableMoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go ib_commentMenu, tv_chooseComment, tv_comment, stopping at the first null with id
    // left on that view.
    missingId: {
      id = R.id.ib_commentMenu;
      ImageButton ibCommentMenu = ViewBindings.findChildViewById(rootView, id);
      if (ibCommentMenu == null) {
        break missingId;
      }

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

      // Reached only when all three lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new PartialCommentNotEditableMoreBinding((LinearLayout) rootView, ibCommentMenu,
          tvChooseComment, tvComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If ib_commentMenu is missing, the message names it, and the two TextViews are never
    // searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
