/*
 * Binds partial_comment_more to typed fields: an EditText, an ImageButton and a TextView inside a
 * LinearLayout root. That root is also exposed as the public field llRoot. bind looks up the three
 * children by id and reuses the root itself for llRoot. It returns a binding only when every
 * lookup succeeds.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class PartialCommentMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final ImageButton ibCommentMenu;

  /**
   * Refers to the same object as rootView, so changes made through either reference affect one
   * view.
   */
  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextView tvChooseComment;

  private PartialCommentMoreBinding(@NonNull LinearLayout rootView, @NonNull EditText etComment,
      @NonNull ImageButton ibCommentMenu, @NonNull LinearLayout llRoot,
      @NonNull TextView tvChooseComment) {
    this.rootView = rootView;
    this.etComment = etComment;
    this.ibCommentMenu = ibCommentMenu;
    this.llRoot = llRoot;
    this.tvChooseComment = tvChooseComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Same object as the public llRoot field.
    return rootView;
  }

  @NonNull
  public static PartialCommentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialCommentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives false; attaching is left to the addView call below.
    View root = inflater.inflate(R.layout.partial_comment_more, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialCommentMoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break reports et_comment, ib_commentMenu or
    // tv_chooseComment, whichever is missing first.
    missingId: {
      id = R.id.et_comment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.ib_commentMenu;
      ImageButton ibCommentMenu = ViewBindings.findChildViewById(rootView, id);
      if (ibCommentMenu == null) {
        break missingId;
      }

      // No lookup for llRoot: it is the root itself, so id is not changed here and cannot be
      // reported missing.
      LinearLayout llRoot = (LinearLayout) rootView;

      id = R.id.tv_chooseComment;
      TextView tvChooseComment = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseComment == null) {
        break missingId;
      }

      // rootView is cast twice, once for rootView and once already for llRoot; a non-LinearLayout
      // root fails at the earlier cast.
      return new PartialCommentMoreBinding((LinearLayout) rootView, etComment, ibCommentMenu,
          llRoot, tvChooseComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception text names the first missing child, for example one ending in
    // "id/ib_commentMenu".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
