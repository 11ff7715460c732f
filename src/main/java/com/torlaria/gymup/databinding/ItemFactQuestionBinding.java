/*
 * Binds the item_fact_question layout, a LinearLayout root with a TextView and a circular image.
 * inflate always finishes in bind, which finds both children or throws a NullPointerException
 * naming the first one missing.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemFactQuestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView elvTvQuestion;

  @NonNull
  public final CircleImageView ivImage;

  private ItemFactQuestionBinding(@NonNull LinearLayout rootView, @NonNull TextView elvTvQuestion,
      @NonNull CircleImageView ivImage) {
    this.rootView = rootView;
    this.elvTvQuestion = elvTvQuestion;
    this.ivImage = ivImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFactQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent and a false flag, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFactQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own. The following addView does, and it throws a
    // NullPointerException if the flag is true and parent is null.
    View root = inflater.inflate(R.layout.item_fact_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFactQuestionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // elv_tv_question is searched before iv_image. If both are absent, the error names
    // elv_tv_question, because the break happens before id is reassigned.
    missingId: {
      id = R.id.elv_tv_question;
      TextView elvTvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (elvTvQuestion == null) {
        break missingId;
      }

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ItemFactQuestionBinding((LinearLayout) rootView, elvTvQuestion, ivImage);
    }
    // The resource name of the failing ID makes the message point at the layout entry the view was
    // expected under.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
