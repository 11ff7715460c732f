/*
 * Binds the fragment_superset layout, whose root is a NestedScrollView, to typed fields. Both
 * inflate overloads inflate without attaching, add the root to the parent if asked, and pass it to
 * bind. bind looks up each required child in turn and throws on the first absent one. The two
 * included sections are found as plain views and wrapped in their own binding classes, while
 * nsvRoot is simply the root cast again.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentSupersetBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnFinish;

  /**
   * These are nested bindings for included layouts, so their inner views are reached through these
   * objects, not through fields of this class.
   */
  @NonNull
  public final PartialNoItemsHintBinding incHint;

  @NonNull
  public final PartialRestSupersetBinding incRest;

  @NonNull
  public final LinearLayout llActionsSection;

  /**
   * This is the same object as rootView: bind fills it by casting the root, since a child search
   * would not return the root.
   */
  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvLoopFinishedHint;

  private FragmentSupersetBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnFinish, @NonNull PartialNoItemsHintBinding incHint,
      @NonNull PartialRestSupersetBinding incRest, @NonNull LinearLayout llActionsSection,
      @NonNull NestedScrollView nsvRoot, @NonNull RecyclerView rvItems,
      @NonNull TextView tvLoopFinishedHint) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.incHint = incHint;
    this.incRest = incRest;
    this.llActionsSection = llActionsSection;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.tvLoopFinishedHint = tvLoopFinishedHint;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSupersetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSupersetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the returned view is the inflated root, not parent, which bind
    // can then cast to NestedScrollView.
    View root = inflater.inflate(R.layout.fragment_superset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSupersetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btn_finish;
      MaterialButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.inc_hint;
      // The include is found as a plain View and checked only for presence before it becomes the
      // root of its own binding.
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      PartialNoItemsHintBinding binding_incHint = PartialNoItemsHintBinding.bind(incHint);

      id = R.id.inc_rest;
      View incRest = ViewBindings.findChildViewById(rootView, id);
      if (incRest == null) {
        break missingId;
      }
      PartialRestSupersetBinding binding_incRest = PartialRestSupersetBinding.bind(incRest);

      id = R.id.ll_actionsSection;
      LinearLayout llActionsSection = ViewBindings.findChildViewById(rootView, id);
      if (llActionsSection == null) {
        break missingId;
      }

      // If the root is not a NestedScrollView, this cast throws ClassCastException before the
      // remaining lookups run.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_loopFinishedHint;
      TextView tvLoopFinishedHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLoopFinishedHint == null) {
        break missingId;
      }

      return new FragmentSupersetBinding((NestedScrollView) rootView, btnFinish, binding_incHint,
          binding_incRest, llActionsSection, nsvRoot, rvItems, tvLoopFinishedHint);
    }
    // Reached only through a break, with id naming the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
