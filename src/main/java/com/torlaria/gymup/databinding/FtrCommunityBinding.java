/*
 * Wraps the FrameLayout top view of R.layout.ftr_community together with its one required
 * ProgressBar, pbUpdating. Both inflate overloads finish in bind, which either returns a fully set
 * binding or throws.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Holds the FrameLayout root of R.layout.ftr_community (the footer of the community feed) and its
 * progress bar, pbUpdating.
 */
public final class FtrCommunityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar pbUpdating;

  private FtrCommunityBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar pbUpdating) {
    this.rootView = rootView;
    this.pbUpdating = pbUpdating;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FtrCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FtrCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's own FrameLayout; the given
    // parent only supplies layout params, and addView below attaches it when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ftr_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FtrCommunityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pb_updating;
      ProgressBar pbUpdating = ViewBindings.findChildViewById(rootView, id);
      if (pbUpdating == null) {
        break missingId;
      }
      return new FtrCommunityBinding((FrameLayout) rootView, pbUpdating);
    }
    // Reachable only when pb_updating is absent from the root's descendants; the message then
    // reads "Missing required view with ID: <package>:id/pb_updating".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
