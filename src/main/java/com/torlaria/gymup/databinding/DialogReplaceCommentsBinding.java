/*
 * Wraps the dialog_replace_comments layout, a ScrollView root holding a spinner and two text
 * views, in typed fields. inflate creates the layout detached, attaches it to the parent if asked,
 * and passes it to bind. bind looks up the three children by id in order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class DialogReplaceCommentsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner spCommentType;

  @NonNull
  public final TextView tvCommentFrom;

  @NonNull
  public final TextView tvCommentTo;

  private DialogReplaceCommentsBinding(@NonNull ScrollView rootView,
      @NonNull Spinner spCommentType, @NonNull TextView tvCommentFrom,
      @NonNull TextView tvCommentTo) {
    this.rootView = rootView;
    this.spCommentType = spCommentType;
    this.tvCommentFrom = tvCommentFrom;
    this.tvCommentTo = tvCommentTo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReplaceCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReplaceCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view manually, which keeps bind working on
    // the layout's own root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_replace_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReplaceCommentsBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block leaves id set to the failed lookup, so the message names
    // it, for example tv_commentTo.
    missingId: {
      id = R.id.sp_commentType;
      Spinner spCommentType = ViewBindings.findChildViewById(rootView, id);
      if (spCommentType == null) {
        break missingId;
      }

      id = R.id.tv_commentFrom;
      TextView tvCommentFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentFrom == null) {
        break missingId;
      }

      id = R.id.tv_commentTo;
      TextView tvCommentTo = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentTo == null) {
        break missingId;
      }

      // Casts the root unchecked; a root other than a ScrollView throws ClassCastException instead
      // of the missing-view error.
      return new DialogReplaceCommentsBinding((ScrollView) rootView, spCommentType, tvCommentFrom,
          tvCommentTo);
    }
    // Turns the numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
