/*
 * Gives typed access to the fragment_community layout's views: a refresh button, an error section,
 * a RecyclerView and a SwipeRefreshLayout under a FrameLayout root. inflate creates the view tree
 * and hands it to bind; bind looks up each child by id in a fixed order and returns a holder only
 * when all four are found. The holder keeps these references in final fields, so callers reach the
 * views through it instead of repeating lookups.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

/**
 * @noinspection NullableProblems
 */
public final class FragmentCommunityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final LinearLayout llErrorSection;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final SwipeRefreshLayout srlRefresher;

  private FragmentCommunityBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnRefresh, @NonNull LinearLayout llErrorSection,
      @NonNull RecyclerView rvItems, @NonNull SwipeRefreshLayout srlRefresher) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.llErrorSection = llErrorSection;
    this.rvItems = rvItems;
    this.srlRefresher = srlRefresher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommunityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first miss, setting id to that view's id before
    // breaking out; if the button and the list are both absent, only btn_refresh is reported.
    missingId: {
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, R.id.btn_refresh);
      if (btnRefresh == null) {
        id = R.id.btn_refresh;
        break missingId;
      }
      LinearLayout llErrorSection = ViewBindings.findChildViewById(rootView, R.id.ll_errorSection);
      if (llErrorSection == null) {
        id = R.id.ll_errorSection;
        break missingId;
      }
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, R.id.rv_items);
      if (rvItems == null) {
        id = R.id.rv_items;
        break missingId;
      }
      SwipeRefreshLayout srlRefresher = ViewBindings.findChildViewById(rootView, R.id.srl_refresher);
      if (srlRefresher == null) {
        id = R.id.srl_refresher;
        break missingId;
      }
      // Casting the root to FrameLayout throws ClassCastException if the layout's top-level view
      // is of another type.
      return new FragmentCommunityBinding((FrameLayout) rootView, btnRefresh, llErrorSection,
          rvItems, srlRefresher);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, so the message
    // names something ending in id/srl_refresher rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
