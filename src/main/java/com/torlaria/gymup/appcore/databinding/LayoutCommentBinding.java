/*
 * Holds the R.layout.layout_comment view tree, a ConstraintLayout with an EditText, an ImageButton
 * and two TextViews, in public final fields. inflate creates the tree and passes its root to bind.
 * bind finds the four children by ID and either returns the holder or throws, naming the first
 * missing ID. The holder only keeps references; reading etText or handling clicks on ibMore and
 * tvChoose is done by the caller.
 */
package com.torlaria.gymup.appcore.databinding;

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

import com.torlaria.gymup.appcore.R;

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
    // Inflates with attachToRoot false so the returned view is the layout root itself; when
    // attachToParent is true, the parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.layout_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any missing child ends the block early with id holding its ID, so the exception below
    // reports the first absent view in the order etText, ibMore, tvChoose, tvTitle.
    missingId: {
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

      // tvChoose and tvTitle are both TextView, so their order in this call must match the
      // constructor's; a swap would compile but put each view in the other's field.
      return new LayoutCommentBinding((ConstraintLayout) rootView, etText, ibMore, tvChoose,
          tvTitle);
    }
    // Resolves the failing numeric ID to its resource name so the message says which child is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
