/*
 * Binds the fragment_replace_thexercise layout to typed fields. The layout is a ScrollView with a
 * replace button and two parallel groups, each made of a section layout, a circular image and a
 * name text view, suffixed From/To or 1/2. Either inflate overload inflates the layout and hands
 * it to bind, which looks up every required child once and keeps the references. A missing child
 * stops bind with a NullPointerException naming the first absent id. The root is exposed twice,
 * through getRoot and through stubIdForScrollAutoSaving.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentReplaceThexerciseBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnReplace;

  @NonNull
  public final CircleImageView ivImage1;

  @NonNull
  public final CircleImageView ivImage2;

  /**
   * Each field of the From/To and 1/2 pairs has its own id, so binding fails if either half of a
   * pair is absent, not only when both are.
   */
  @NonNull
  public final LinearLayout llExerciseSectionFrom;

  @NonNull
  public final LinearLayout llExerciseSectionTo;

  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvName1;

  @NonNull
  public final TextView tvName2;

  private FragmentReplaceThexerciseBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnReplace, @NonNull CircleImageView ivImage1,
      @NonNull CircleImageView ivImage2, @NonNull LinearLayout llExerciseSectionFrom,
      @NonNull LinearLayout llExerciseSectionTo, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvName1, @NonNull TextView tvName2) {
    this.rootView = rootView;
    this.btnReplace = btnReplace;
    this.ivImage1 = ivImage1;
    this.ivImage2 = ivImage2;
    this.llExerciseSectionFrom = llExerciseSectionFrom;
    this.llExerciseSectionTo = llExerciseSectionTo;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvName1 = tvName1;
    this.tvName2 = tvName2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReplaceThexerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReplaceThexerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false; a non-null parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_replace_thexercise, parent, false);
    if (attachToParent) {
      // Throws when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReplaceThexerciseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_replace;
      MaterialButton btnReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnReplace == null) {
        break missingId;
      }

      // The images are checked before the sections and names, so when iv_image2 and tv_name2 are
      // both missing, the error names iv_image2.
      id = R.id.iv_image1;
      CircleImageView ivImage1 = ViewBindings.findChildViewById(rootView, id);
      if (ivImage1 == null) {
        break missingId;
      }

      id = R.id.iv_image2;
      CircleImageView ivImage2 = ViewBindings.findChildViewById(rootView, id);
      if (ivImage2 == null) {
        break missingId;
      }

      id = R.id.ll_exerciseSectionFrom;
      LinearLayout llExerciseSectionFrom = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseSectionFrom == null) {
        break missingId;
      }

      id = R.id.ll_exerciseSectionTo;
      LinearLayout llExerciseSectionTo = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseSectionTo == null) {
        break missingId;
      }

      // The cast is placed after the section lookups, so a root that is not a ScrollView throws
      // ClassCastException only once the five earlier views are found.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_name1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
        break missingId;
      }

      id = R.id.tv_name2;
      TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvName2 == null) {
        break missingId;
      }

      // The rootView and stubIdForScrollAutoSaving arguments are the same ScrollView instance.
      return new FragmentReplaceThexerciseBinding((ScrollView) rootView, btnReplace, ivImage1,
          ivImage2, llExerciseSectionFrom, llExerciseSectionTo, stubIdForScrollAutoSaving, tvName1,
          tvName2);
    }
    // id is the value set just before the failing break, for example R.id.tv_name2 when every
    // other view exists, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
