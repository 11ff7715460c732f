/*
 * Binds the fragment_common_listview layout, a FrameLayout root with one ListView below it.
 * inflate builds the tree and hands it to bind, which finds lv_items or throws naming it.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentCommonListviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView lvItems;

  private FragmentCommonListviewBinding(@NonNull FrameLayout rootView, @NonNull ListView lvItems) {
    this.rootView = rootView;
    this.lvItems = lvItems;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommonListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommonListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here. addView below does the attaching and needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_common_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommonListviewBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in id.
    int id;
    missingId: {
      id = R.id.lv_items;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      // The root is cast only after lv_items is found. A root that is not a FrameLayout then fails
      // with ClassCastException, not the missing-view error.
      return new FragmentCommonListviewBinding((FrameLayout) rootView, lvItems);
    }
    // lv_items is the only id this method checks, so the message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
