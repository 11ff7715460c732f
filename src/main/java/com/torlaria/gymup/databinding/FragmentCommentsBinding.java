/*
 * Binds the fragment_comments layout, a LinearLayout root with a RecyclerView below it. inflate
 * builds the tree and passes it to bind, which looks up the one required child and throws if it is
 * absent. The root itself is stored twice, as rootView and as nsvRoot.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentCommentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as getRoot(): bind assigns the cast root here without an id lookup.
   */
  @NonNull
  public final LinearLayout nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentCommentsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout nsvRoot,
      @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only lends layout params. addView below does the attaching
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommentsBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in id.
    int id;
    missingId: {
      // The root cast comes first, so a root that is not a LinearLayout fails with
      // ClassCastException before rv_items is searched.
      LinearLayout nsvRoot = (LinearLayout) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new FragmentCommentsBinding((LinearLayout) rootView, nsvRoot, rvItems);
    }
    // Only reachable through the break, with id holding R.id.rv_items, the sole id this method
    // checks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
