/*
 * Binds the fragment_thprogram_info tree, rooted at a ScrollView, to typed fields for its buttons,
 * image, layouts and text views, plus a nested binding for an included section. bind looks up each
 * id in order. For inc_posts it finds the include's root as a plain View and passes it to
 * PartialPostsThprogramBinding.bind, so the included layout's views are reached through incPosts.
 * A missing view here, or any exception from the nested bind, stops bind before an instance
 * exists.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of fragment_thprogram_info. All fields are non-null once bind returns.
 */
@SuppressWarnings("all")
public final class FragmentThprogramInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnExpand;

  @NonNull
  public final MaterialButton btnShowAllExercises;

  /**
   * Holds the binding built from the included layout, not the View found under inc_posts.
   */
  @NonNull
  public final PartialPostsThprogramBinding incPosts;

  @NonNull
  public final ImageView ivMusclesScheme;

  @NonNull
  public final LinearLayout llExercisesContainer;

  @NonNull
  public final LinearLayout llIsAvailable;

  @NonNull
  public final TextView tvFreq;

  @NonNull
  public final TextView tvGender;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvLevel;

  @NonNull
  public final TextView tvMainMuscleWorked;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOtherMuscles;

  @NonNull
  public final TextView tvPlace;

  @NonNull
  public final TextView tvPurpose;

  @NonNull
  public final TextView tvShortDescription;

  /**
   * Private; the argument order must match the call in bind, because many parameters share the
   * TextView type and a swap would still compile.
   */
  private FragmentThprogramInfoBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnExpand,
      @NonNull MaterialButton btnShowAllExercises,
      @NonNull PartialPostsThprogramBinding incPosts,
      @NonNull ImageView ivMusclesScheme,
      @NonNull LinearLayout llExercisesContainer,
      @NonNull LinearLayout llIsAvailable,
      @NonNull TextView tvFreq,
      @NonNull TextView tvGender,
      @NonNull TextView tvInfo,
      @NonNull TextView tvLevel,
      @NonNull TextView tvMainMuscleWorked,
      @NonNull TextView tvName,
      @NonNull TextView tvOtherMuscles,
      @NonNull TextView tvPlace,
      @NonNull TextView tvPurpose,
      @NonNull TextView tvShortDescription) {
    this.rootView = rootView;
    this.btnExpand = btnExpand;
    this.btnShowAllExercises = btnShowAllExercises;
    this.incPosts = incPosts;
    this.ivMusclesScheme = ivMusclesScheme;
    this.llExercisesContainer = llExercisesContainer;
    this.llIsAvailable = llIsAvailable;
    this.tvFreq = tvFreq;
    this.tvGender = tvGender;
    this.tvInfo = tvInfo;
    this.tvLevel = tvLevel;
    this.tvMainMuscleWorked = tvMainMuscleWorked;
    this.tvName = tvName;
    this.tvOtherMuscles = tvOtherMuscles;
    this.tvPlace = tvPlace;
    this.tvPurpose = tvPurpose;
    this.tvShortDescription = tvShortDescription;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThprogramInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThprogramInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached and then added by hand, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_thprogram_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThprogramInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // id is reassigned before every lookup, so after a break it names the first view that was not
    // found.
    missingId: {
      id = R.id.btn_expand;
      MaterialButton btnExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnExpand == null) {
        break missingId;
      }

      id = R.id.btn_showAllExercises;
      MaterialButton btnShowAllExercises = ViewBindings.findChildViewById(rootView, id);
      if (btnShowAllExercises == null) {
        break missingId;
      }

      id = R.id.inc_posts;
      // Typed as View because only the include's root is needed here; its children are resolved by
      // the nested bind.
      View incPosts = ViewBindings.findChildViewById(rootView, id);
      if (incPosts == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a failure inside the included layout
      // surfaces ahead of any later missing id in this layout; its exceptions are not caught here.
      PartialPostsThprogramBinding binding_incPosts = PartialPostsThprogramBinding.bind(incPosts);

      id = R.id.iv_musclesScheme;
      ImageView ivMusclesScheme = ViewBindings.findChildViewById(rootView, id);
      if (ivMusclesScheme == null) {
        break missingId;
      }

      id = R.id.ll_exercisesContainer;
      LinearLayout llExercisesContainer = ViewBindings.findChildViewById(rootView, id);
      if (llExercisesContainer == null) {
        break missingId;
      }

      id = R.id.ll_isAvailable;
      LinearLayout llIsAvailable = ViewBindings.findChildViewById(rootView, id);
      if (llIsAvailable == null) {
        break missingId;
      }

      id = R.id.tv_freq;
      TextView tvFreq = ViewBindings.findChildViewById(rootView, id);
      if (tvFreq == null) {
        break missingId;
      }

      id = R.id.tv_gender;
      TextView tvGender = ViewBindings.findChildViewById(rootView, id);
      if (tvGender == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_level;
      TextView tvLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvLevel == null) {
        break missingId;
      }

      id = R.id.tv_mainMuscleWorked;
      TextView tvMainMuscleWorked = ViewBindings.findChildViewById(rootView, id);
      if (tvMainMuscleWorked == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_otherMuscles;
      TextView tvOtherMuscles = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherMuscles == null) {
        break missingId;
      }

      id = R.id.tv_place;
      TextView tvPlace = ViewBindings.findChildViewById(rootView, id);
      if (tvPlace == null) {
        break missingId;
      }

      id = R.id.tv_purpose;
      TextView tvPurpose = ViewBindings.findChildViewById(rootView, id);
      if (tvPurpose == null) {
        break missingId;
      }

      id = R.id.tv_shortDescription;
      TextView tvShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvShortDescription == null) {
        break missingId;
      }

      // binding_incPosts, not the raw incPosts view, is passed in to match the field's type; the
      // root cast throws ClassCastException for a non-ScrollView root.
      return new FragmentThprogramInfoBinding((ScrollView) rootView, btnExpand, btnShowAllExercises, binding_incPosts, ivMusclesScheme, llExercisesContainer, llIsAvailable, tvFreq, tvGender, tvInfo, tvLevel, tvMainMuscleWorked, tvName, tvOtherMuscles, tvPlace, tvPurpose, tvShortDescription);
    }
    // The message uses the resource name of whichever id was being looked up when the block was
    // left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
