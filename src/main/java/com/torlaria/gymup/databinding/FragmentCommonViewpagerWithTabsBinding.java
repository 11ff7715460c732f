/*
 * Binds fragment_common_viewpager_with_tabs, where the ViewPager is the root view and the
 * TabLayout sits inside it. bind looks up only the TabLayout by id and reuses the root as the
 * pager, so viewpager and getRoot() return the same object.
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

public final class FragmentCommonViewpagerWithTabsBinding implements ViewBinding {
  @NonNull
  private final ViewPager rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewpager;

  private FragmentCommonViewpagerWithTabsBinding(@NonNull ViewPager rootView,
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
  public static FragmentCommonViewpagerWithTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommonViewpagerWithTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attaching happens in the next step,
    // which requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_common_viewpager_with_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommonViewpagerWithTabsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // The tab layout is the only id that can be reported missing, since the pager is taken from
      // the root rather than searched for.
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, after the tab lookup has already
      // succeeded.
      ViewPager viewpager = (ViewPager) rootView;

      return new FragmentCommonViewpagerWithTabsBinding((ViewPager) rootView, tabLayout, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
