/*
 * Binds the fragment_bphoto_view layout, whose only view is a HackyViewPager at its root. rootView
 * and viewpager are therefore the same object, and no child lookups are needed.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.bphoto.presentation.bphoto.main.widget.HackyViewPager;

public final class FragmentBphotoViewBinding implements ViewBinding {
  @NonNull
  private final HackyViewPager rootView;

  @NonNull
  public final HackyViewPager viewpager;

  private FragmentBphotoViewBinding(@NonNull HackyViewPager rootView,
      @NonNull HackyViewPager viewpager) {
    this.rootView = rootView;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public HackyViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBphotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBphotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bphoto_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBphotoViewBinding bind(@NonNull View rootView) {
    // With no ids to look up, a null root is the only failure checked, and the message is the
    // parameter name rather than a resource name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other type fails here with ClassCastException.
    HackyViewPager viewpager = (HackyViewPager) rootView;
    return new FragmentBphotoViewBinding(viewpager, viewpager);
  }
}
