/*
 * Binds the item_bparam_past_result layout, giving four TextViews below a LinearLayout root as
 * fields. Inflation goes through either inflate overload into bind, and bind returns an instance
 * only when each of the four ids resolves, otherwise throwing with the first missing id's name.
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

public final class ItemBparamPastResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvSize;

  /**
   * Private so that the non-null guarantee on the fields rests on bind's checks.
   */
  private ItemBparamPastResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvComment, @NonNull TextView tvDate, @NonNull TextView tvNum,
      @NonNull TextView tvSize) {
    this.rootView = rootView;
    this.tvComment = tvComment;
    this.tvDate = tvDate;
    this.tvNum = tvNum;
    this.tvSize = tvSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBparamPastResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBparamPastResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned root is the layout itself; attaching happens in
    // the next step only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_bparam_past_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBparamPastResultBinding bind(@NonNull View rootView) {
    int id;
    // Order of checks is tv_comment, tv_date, tv_num, tv_size; the first null ends the block with
    // id pointing at it.
    missingId: {
      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      // Requires a LinearLayout root; other root types throw ClassCastException.
      return new ItemBparamPastResultBinding((LinearLayout) rootView, tvComment, tvDate, tvNum,
          tvSize);
    }
    // The message is built from the resource name, for example one ending in id/tv_num when only
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
