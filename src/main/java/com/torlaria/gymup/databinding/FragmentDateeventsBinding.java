/*
 * Binds the fragment_dateevents layout, a LinearLayout root holding five ImageViews, a ListView
 * and an included hint layout. bind resolves each child by id, wraps the included hint in its own
 * binding and returns the holder; any missing view aborts with a NullPointerException that names
 * it. Both inflate methods produce the tree and pass it to bind, so bind is the one place where
 * the layout's required ids are checked.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * @noinspection NullableProblems
 */
public final class FragmentDateeventsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested binding of the included hint layout rather than the include's root view; its
   * own children are reached through it.
   */
  @NonNull
  public final PartialNoItemsClickHintBinding incHint;

  @NonNull
  public final ImageView ivAddBParam;

  @NonNull
  public final ImageView ivAddBPhoto;

  @NonNull
  public final ImageView ivAddNote;

  @NonNull
  public final ImageView ivAddProgram;

  @NonNull
  public final ImageView ivAddWorkout;

  @NonNull
  public final ListView lvItems;

  private FragmentDateeventsBinding(@NonNull LinearLayout rootView,
      @NonNull PartialNoItemsClickHintBinding incHint, @NonNull ImageView ivAddBParam,
      @NonNull ImageView ivAddBPhoto, @NonNull ImageView ivAddNote,
      @NonNull ImageView ivAddProgram, @NonNull ImageView ivAddWorkout,
      @NonNull ListView lvItems) {
    this.rootView = rootView;
    this.incHint = incHint;
    this.ivAddBParam = ivAddBParam;
    this.ivAddBPhoto = ivAddBPhoto;
    this.ivAddNote = ivAddNote;
    this.ivAddProgram = ivAddProgram;
    this.ivAddWorkout = ivAddWorkout;
    this.lvItems = lvItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDateeventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDateeventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dateevents, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child; this requires a non-null parent
      // whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDateeventsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so when a lookup returns null the break leaves id holding
      // exactly the view that was missing.
      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      // The include's root is found as a plain View and then handed to the nested binding's bind;
      // anything that method throws propagates out of this one unchanged.
      PartialNoItemsClickHintBinding binding_incHint = PartialNoItemsClickHintBinding.bind(incHint);

      id = R.id.iv_addBParam;
      ImageView ivAddBParam = ViewBindings.findChildViewById(rootView, id);
      if (ivAddBParam == null) {
        break missingId;
      }

      id = R.id.iv_addBPhoto;
      ImageView ivAddBPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivAddBPhoto == null) {
        break missingId;
      }

      id = R.id.iv_addNote;
      ImageView ivAddNote = ViewBindings.findChildViewById(rootView, id);
      if (ivAddNote == null) {
        break missingId;
      }

      id = R.id.iv_addProgram;
      ImageView ivAddProgram = ViewBindings.findChildViewById(rootView, id);
      if (ivAddProgram == null) {
        break missingId;
      }

      id = R.id.iv_addWorkout;
      ImageView ivAddWorkout = ViewBindings.findChildViewById(rootView, id);
      if (ivAddWorkout == null) {
        break missingId;
      }

      id = R.id.lv_items;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast to LinearLayout fails if the
      // layout's top-level view has another type.
      return new FragmentDateeventsBinding((LinearLayout) rootView, binding_incHint, ivAddBParam,
          ivAddBPhoto, ivAddNote, ivAddProgram, ivAddWorkout, lvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
