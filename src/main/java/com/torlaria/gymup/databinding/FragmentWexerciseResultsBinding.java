/*
 * Binds the fragment_wexercise_results layout, whose root is a ViewPager holding a TabLayout, to
 * typed fields. Both inflate overloads end in bind, which finds the TabLayout by id under the root
 * and throws NullPointerException naming the id if it is absent.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.torlaria.gymup.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentWexerciseResultsBinding implements ViewBinding {
  @NonNull
  private final ViewPager rootView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * The root ViewPager itself, the same object that getRoot returns.
   */
  @NonNull
  public final ViewPager viewpager;

  private FragmentWexerciseResultsBinding(@NonNull ViewPager rootView,
      @NonNull TabLayout tabLayout, @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWexerciseResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWexerciseResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the parent's layout params still apply; attachToParent set to
    // true requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_wexercise_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWexerciseResultsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The pager is the root cast, not a lookup, so a root of another type throws
      // ClassCastException here, after the tab layout has been found.
      ViewPager viewpager = (ViewPager) rootView;

      return new FragmentWexerciseResultsBinding((ViewPager) rootView, tabLayout, viewpager);
    }
    // Reached only through the break, when the tab layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
