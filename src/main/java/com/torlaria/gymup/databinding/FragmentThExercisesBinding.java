/*
 * Binds fragment_th_exercises to typed fields: a FrameLayout root, a MaterialButton, a
 * LinearLayout, an ExpandableListView and a ListView. A view tree, whether inflated here or handed
 * to bind, is checked for all four children in a fixed order. A binding exists only if every one
 * is found, so code holding an instance can use each field without null checks.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentThExercisesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnAdd;

  @NonNull
  public final LinearLayout llNotFoundSection;

  @NonNull
  public final ExpandableListView thexsElvExercises2;

  @NonNull
  public final ListView thexsLvExercises;

  private FragmentThExercisesBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnAdd, @NonNull LinearLayout llNotFoundSection,
      @NonNull ExpandableListView thexsElvExercises2, @NonNull ListView thexsLvExercises) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.llNotFoundSection = llNotFoundSection;
    this.thexsElvExercises2 = thexsElvExercises2;
    this.thexsLvExercises = thexsLvExercises;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Gives back the FrameLayout that bind received, not a copy or a new lookup.
    return rootView;
  }

  @NonNull
  public static FragmentThExercisesBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attachment; the root's layout_ attributes then have no parent
    // to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThExercisesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from it while avoiding a
    // second add when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_th_exercises, parent, false);
    // parent is nullable in the signature, but this branch needs it non-null or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThExercisesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btn_add, ll_notFoundSection, thexs_elv_exercises2, thexs_lv_exercises; the first
    // null breaks out with id still holding that view's id.
    missingId: {
      id = R.id.btn_add;
      MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.ll_notFoundSection;
      LinearLayout llNotFoundSection = ViewBindings.findChildViewById(rootView, id);
      if (llNotFoundSection == null) {
        break missingId;
      }

      id = R.id.thexs_elv_exercises2;
      ExpandableListView thexsElvExercises2 = ViewBindings.findChildViewById(rootView, id);
      if (thexsElvExercises2 == null) {
        break missingId;
      }

      id = R.id.thexs_lv_exercises;
      ListView thexsLvExercises = ViewBindings.findChildViewById(rootView, id);
      if (thexsLvExercises == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new FragmentThExercisesBinding((FrameLayout) rootView, btnAdd, llNotFoundSection,
          thexsElvExercises2, thexsLvExercises);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null makes a layout missing any of the four ids fail at bind
    // time instead of at later field use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
