/*
 * Binds fragment_workouts: a FrameLayout root, an ExpandableListView and an included section
 * exposed as its own PartialScreenHintBinding. bind finds both children by id. It then hands the
 * included view to PartialScreenHintBinding.bind, so the nested binding covers only that subtree.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentWorkoutsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExpandableListView elvItems;

  @NonNull
  public final PartialScreenHintBinding incHint;

  private FragmentWorkoutsBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandableListView elvItems, @NonNull PartialScreenHintBinding incHint) {
    this.rootView = rootView;
    this.elvItems = elvItems;
    this.incHint = incHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkoutsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkoutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; any attaching is done by addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_workouts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkoutsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the view being looked up, so a break reports elv_items or inc_hint, whichever is
    // missing first.
    missingId: {
      id = R.id.elv_items;
      ExpandableListView elvItems = ViewBindings.findChildViewById(rootView, id);
      if (elvItems == null) {
        break missingId;
      }

      id = R.id.inc_hint;
      // Typed as a plain View because only its subtree is used: it is passed to
      // PartialScreenHintBinding.bind next.
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      // Runs after the null check, so the nested bind always receives a non-null view.
      PartialScreenHintBinding binding_incHint = PartialScreenHintBinding.bind(incHint);

      // The cast assumes a FrameLayout root; another type throws ClassCastException.
      return new FragmentWorkoutsBinding((FrameLayout) rootView, elvItems, binding_incHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
