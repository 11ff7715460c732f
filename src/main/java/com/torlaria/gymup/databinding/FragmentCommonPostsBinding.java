/*
 * Inflates fragment_common_posts and gathers five child views under a FrameLayout root: a refresh
 * button, an error section, a list, a swipe-refresh container and a hint text. The inflate
 * overloads only produce the view tree; bind checks every child in a fixed order and builds the
 * holder only once all five are found, otherwise it throws naming the first missing id. Callers
 * then reach the views through the public final fields, which never change after construction.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentCommonPostsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final LinearLayout llErrorSection;

  @NonNull
  public final ListView lvItems;

  @NonNull
  public final SwipeRefreshLayout srlRefresher;

  @NonNull
  public final TextView tvAddPostHint;

  /**
   * Private and reached only from bind, after every view has been found, so none of these
   * arguments can be null.
   */
  private FragmentCommonPostsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnRefresh, @NonNull LinearLayout llErrorSection,
      @NonNull ListView lvItems, @NonNull SwipeRefreshLayout srlRefresher,
      @NonNull TextView tvAddPostHint) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.llErrorSection = llErrorSection;
    this.lvItems = lvItems;
    this.srlRefresher = srlRefresher;
    this.tvAddPostHint = tvAddPostHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommonPostsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommonPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params from that
    // parent; the explicit addView below is what attaches it, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_common_posts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommonPostsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the exception names
      // btn_refresh first, then ll_errorSection, and so on; findChildViewById searches below the
      // root, not the root itself.
      id = R.id.btn_refresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.ll_errorSection;
      LinearLayout llErrorSection = ViewBindings.findChildViewById(rootView, id);
      if (llErrorSection == null) {
        break missingId;
      }

      id = R.id.lv_items;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      id = R.id.srl_refresher;
      SwipeRefreshLayout srlRefresher = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresher == null) {
        break missingId;
      }

      id = R.id.tv_addPostHint;
      TextView tvAddPostHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPostHint == null) {
        break missingId;
      }

      // Reached only after all five lookups succeeded; the cast fails with ClassCastException if
      // the layout's root is not a FrameLayout.
      return new FragmentCommonPostsBinding((FrameLayout) rootView, btnRefresh, llErrorSection,
          lvItems, srlRefresher, tvAddPostHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
