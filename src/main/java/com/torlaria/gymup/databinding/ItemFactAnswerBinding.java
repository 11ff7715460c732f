/*
 * Binds the item_fact_answer layout, a LinearLayout root with one TextView, elv_tv_answer. inflate
 * ends in bind, which finds that child or throws a NullPointerException naming its ID.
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

public final class ItemFactAnswerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView elvTvAnswer;

  private ItemFactAnswerBinding(@NonNull LinearLayout rootView, @NonNull TextView elvTvAnswer) {
    this.rootView = rootView;
    this.elvTvAnswer = elvTvAnswer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFactAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFactAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. The addView below does it, and a true flag
    // with a null parent fails there.
    View root = inflater.inflate(R.layout.item_fact_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFactAnswerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This is the only required child. If it is missing, the block is left with id equal to
      // elv_tv_answer.
      id = R.id.elv_tv_answer;
      TextView elvTvAnswer = ViewBindings.findChildViewById(rootView, id);
      if (elvTvAnswer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise a ClassCastException
      // is thrown.
      return new ItemFactAnswerBinding((LinearLayout) rootView, elvTvAnswer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
