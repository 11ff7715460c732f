/*
 * Binds the dialog_post layout, whose root is a ScrollView, to two EditTexts plus the root itself.
 * Only the two EditTexts are looked up by id. The third field reuses the root, so bind can fail
 * only on et_comment or et_username.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class DialogPostBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final EditText etUsername;

  /**
   * Holds the same ScrollView object as rootView. It is taken from the root in bind, not found by
   * id.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  private DialogPostBinding(@NonNull ScrollView rootView, @NonNull EditText etComment,
      @NonNull EditText etUsername, @NonNull ScrollView stubIdForScrollAutoSaving) {
    // After construction, rootView and stubIdForScrollAutoSaving are two references to one view.
    this.rootView = rootView;
    this.etComment = etComment;
    this.etUsername = etUsername;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPostBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // et_comment is checked before et_username, so if both are missing the message names
      // et_comment.
      id = R.id.et_comment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      // No lookup or null check is needed here, since rootView is non-null by contract. A root
      // that is not a ScrollView fails at this cast with ClassCastException.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      return new DialogPostBinding((ScrollView) rootView, etComment, etUsername,
          stubIdForScrollAutoSaving);
    }
    // The full resource name of the missing EditText goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
