/*
 * Binds a layout that holds a material button, a nested LinearLayout, a progress bar and a text
 * view under a LinearLayout root. inflate builds the tree and calls bind. bind finds the four
 * children by id one after another and, on the first one missing, throws with that view's resource
 * name. The root serves twice, as rootView and as llFeedbackSection, which bind takes by cast
 * rather than by search.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class PartialPostsThexerciseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDetails;

  @NonNull
  public final LinearLayout llFeedbackContainer;

  /**
   * Refers to the same object as rootView, not to a child view.
   */
  @NonNull
  public final LinearLayout llFeedbackSection;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvNoPostsReason;

  private PartialPostsThexerciseBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDetails, @NonNull LinearLayout llFeedbackContainer,
      @NonNull LinearLayout llFeedbackSection, @NonNull ProgressBar pbLoading,
      @NonNull TextView tvNoPostsReason) {
    this.rootView = rootView;
    this.btnDetails = btnDetails;
    this.llFeedbackContainer = llFeedbackContainer;
    this.llFeedbackSection = llFeedbackSection;
    this.pbLoading = pbLoading;
    this.tvNoPostsReason = tvNoPostsReason;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialPostsThexerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialPostsThexerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the new root because attach is false; the manual addView afterwards
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.partial_posts_thexercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialPostsThexerciseBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Order matters for errors: with btn_details present and ll_feedbackContainer missing, id is
      // left at R.id.ll_feedbackContainer and the progress bar and text view are not searched.
      id = R.id.btn_details;
      MaterialButton btnDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnDetails == null) {
        break missingId;
      }

      id = R.id.ll_feedbackContainer;
      LinearLayout llFeedbackContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFeedbackContainer == null) {
        break missingId;
      }

      // Needs no lookup or null check, since it is the root cast. id is not reassigned here, so a
      // failure after this point reports the id being searched at that moment.
      LinearLayout llFeedbackSection = (LinearLayout) rootView;

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_noPostsReason;
      TextView tvNoPostsReason = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPostsReason == null) {
        break missingId;
      }

      // The root is cast again for rootView; both fields end up pointing at one view.
      return new PartialPostsThexerciseBinding((LinearLayout) rootView, btnDetails,
          llFeedbackContainer, llFeedbackSection, pbLoading, tvNoPostsReason);
    }
    // getResourceName yields a name of the form package:id/entry, for example ending in
    // id/pb_loading when the progress bar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
