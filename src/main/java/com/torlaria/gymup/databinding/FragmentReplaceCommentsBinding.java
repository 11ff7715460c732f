/*
 * Binds the fragment_replace_comments layout, a ScrollView holding a replace button, a
 * comment-type spinner and two text views, to typed fields. Both inflate overloads inflate the
 * layout and pass it to bind. bind checks each required child in a fixed order and throws a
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
import com.google.android.material.button.MaterialButton;

public final class FragmentReplaceCommentsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnReplace;

  @NonNull
  public final Spinner spCommentType;

  /**
   * Set by casting the root, not by an id lookup, so it always equals getRoot().
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvCommentFrom;

  @NonNull
  public final TextView tvCommentTo;

  private FragmentReplaceCommentsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnReplace, @NonNull Spinner spCommentType,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull TextView tvCommentFrom,
      @NonNull TextView tvCommentTo) {
    this.rootView = rootView;
    this.btnReplace = btnReplace;
    this.spCommentType = spCommentType;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvCommentFrom = tvCommentFrom;
    this.tvCommentTo = tvCommentTo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReplaceCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is returned detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReplaceCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so this returns the layout root, not the parent.
    View root = inflater.inflate(R.layout.fragment_replace_comments, parent, false);
    // A true attachToParent with a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReplaceCommentsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_replace;
      MaterialButton btnReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnReplace == null) {
        break missingId;
      }

      id = R.id.sp_commentType;
      Spinner spCommentType = ViewBindings.findChildViewById(rootView, id);
      if (spCommentType == null) {
        break missingId;
      }

      // The cast comes after the btn_replace and sp_commentType checks, so a root of another type
      // throws ClassCastException only when those two views exist.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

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

      return new FragmentReplaceCommentsBinding((ScrollView) rootView, btnReplace, spCommentType,
          stubIdForScrollAutoSaving, tvCommentFrom, tvCommentTo);
    }
    // id still holds the id whose lookup returned null, for example R.id.tv_commentTo if only that
    // view is absent, and its resource name forms the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
