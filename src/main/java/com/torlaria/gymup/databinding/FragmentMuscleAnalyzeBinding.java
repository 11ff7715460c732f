/*
 * Binds the fragment_muscle_analyze layout, with a FrameLayout root, into final fields for nine
 * required child views. inflate builds the tree and passes it to bind, which looks up each id in a
 * fixed order and calls the private constructor only once all are found; the first missing id is
 * named in the thrown exception.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentMuscleAnalyzeBinding implements ViewBinding {
  /**
   * Only the root; none of the public fields below refers to it, unlike nsvRoot or the scroll
   * stubs in the other bindings here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivMuscleScheme;

  @NonNull
  public final LinearLayout llMainContent;

  @NonNull
  public final LinearLayout llUnknownThExs;

  @NonNull
  public final TextView maTvMainMuscle;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvFreeLimitMsg;

  @NonNull
  public final TextView tvOtherMuscle;

  @NonNull
  public final TextView tvUnknownThExs;

  private FragmentMuscleAnalyzeBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivMuscleScheme, @NonNull LinearLayout llMainContent,
      @NonNull LinearLayout llUnknownThExs, @NonNull TextView maTvMainMuscle,
      @NonNull ProgressBar pbProgress, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvFreeLimitMsg, @NonNull TextView tvOtherMuscle,
      @NonNull TextView tvUnknownThExs) {
    this.rootView = rootView;
    this.ivMuscleScheme = ivMuscleScheme;
    this.llMainContent = llMainContent;
    this.llUnknownThExs = llUnknownThExs;
    this.maTvMainMuscle = maTvMainMuscle;
    this.pbProgress = pbProgress;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvFreeLimitMsg = tvFreeLimitMsg;
    this.tvOtherMuscle = tvOtherMuscle;
    this.tvUnknownThExs = tvUnknownThExs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMuscleAnalyzeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMuscleAnalyzeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the FrameLayout root itself; attachToParent true with a
    // null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_muscle_analyze, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMuscleAnalyzeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.iv_muscleScheme;
      // The return type of findChildViewById is inferred from this assignment, so a view under
      // this id of another class throws ClassCastException here rather than reaching the null
      // check.
      ImageView ivMuscleScheme = ViewBindings.findChildViewById(rootView, id);
      if (ivMuscleScheme == null) {
        break missingId;
      }

      id = R.id.ll_mainContent;
      LinearLayout llMainContent = ViewBindings.findChildViewById(rootView, id);
      if (llMainContent == null) {
        break missingId;
      }

      id = R.id.ll_unknownThExs;
      LinearLayout llUnknownThExs = ViewBindings.findChildViewById(rootView, id);
      if (llUnknownThExs == null) {
        break missingId;
      }

      id = R.id.ma_tv_mainMuscle;
      TextView maTvMainMuscle = ViewBindings.findChildViewById(rootView, id);
      if (maTvMainMuscle == null) {
        break missingId;
      }

      id = R.id.pb_progress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      // Here stubIdForScrollAutoSaving is a child looked up by id, not the root, so it is a
      // separate view from getRoot(), and a missing one aborts binding like any other.
      id = R.id.stubIdForScrollAutoSaving;
      ScrollView stubIdForScrollAutoSaving = ViewBindings.findChildViewById(rootView, id);
      if (stubIdForScrollAutoSaving == null) {
        break missingId;
      }

      id = R.id.tv_freeLimitMsg;
      TextView tvFreeLimitMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeLimitMsg == null) {
        break missingId;
      }

      id = R.id.tv_otherMuscle;
      TextView tvOtherMuscle = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherMuscle == null) {
        break missingId;
      }

      id = R.id.tv_unknownThExs;
      TextView tvUnknownThExs = ViewBindings.findChildViewById(rootView, id);
      if (tvUnknownThExs == null) {
        break missingId;
      }

      // The root is cast only at construction, after all nine lookups, so a missing child is
      // reported before a root of another type raises ClassCastException.
      return new FragmentMuscleAnalyzeBinding((FrameLayout) rootView, ivMuscleScheme, llMainContent,
          llUnknownThExs, maTvMainMuscle, pbProgress, stubIdForScrollAutoSaving, tvFreeLimitMsg,
          tvOtherMuscle, tvUnknownThExs);
    }
    // Example: with pb_progress absent, the four lookups before it pass, id holds
    // R.id.pb_progress, and the message ends in id/pb_progress; stubIdForScrollAutoSaving and the
    // text views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
