/*
 * Wraps the views of the activity_images_pager layout, whose root is a PullBackLayout, in typed
 * fields. inflate creates the layout detached, adds it to the parent if asked, and passes it to
 * bind. bind looks up the frame, toolbar and pager by id and throws on the first one absent. The
 * puller field is taken from the root itself.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.bphoto.presentation.bphoto.main.widget.HackyViewPager;
import com.google.android.material.appbar.MaterialToolbar;

import ooo.oxo.library.widget.PullBackLayout;

public final class ActivityImagesPagerBinding implements ViewBinding {
  @NonNull
  private final PullBackLayout rootView;

  @NonNull
  public final FrameLayout llRoot;

  /**
   * Holds the same object as rootView, with no separate child lookup.
   */
  @NonNull
  public final PullBackLayout pblPuller;

  @NonNull
  public final MaterialToolbar toolbar2;

  @NonNull
  public final HackyViewPager viewpager;

  private ActivityImagesPagerBinding(@NonNull PullBackLayout rootView,
      @NonNull FrameLayout llRoot, @NonNull PullBackLayout pblPuller,
      @NonNull MaterialToolbar toolbar2, @NonNull HackyViewPager viewpager) {
    this.rootView = rootView;
    this.llRoot = llRoot;
    this.pblPuller = pblPuller;
    this.toolbar2 = toolbar2;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public PullBackLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagesPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagesPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_images_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagesPagerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of the labeled block with id still set, so the thrown message
    // names exactly the view that is missing, for example viewpager.
    missingId: {
      id = R.id.ll_root;
      FrameLayout llRoot = ViewBindings.findChildViewById(rootView, id);
      if (llRoot == null) {
        break missingId;
      }

      // An unchecked cast: a root that is not a PullBackLayout fails with ClassCastException
      // before the toolbar is looked up.
      PullBackLayout pblPuller = (PullBackLayout) rootView;

      id = R.id.toolbar2;
      MaterialToolbar toolbar2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar2 == null) {
        break missingId;
      }

      id = R.id.viewpager;
      HackyViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new ActivityImagesPagerBinding((PullBackLayout) rootView, llRoot, pblPuller, toolbar2,
          viewpager);
    }
    // Converts the failing id into its resource name so the exception is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
