/*
 * Holds the views of the activity_main layout: a LinearLayout root and eight children, among them
 * a CoordinatorLayout, bottom navigation, a toolbar, a floating action button, a fragment
 * container and two custom widgets from the app's main feature package. Both inflate methods hand
 * the inflated root to bind. bind finds all eight children beneath it in the ASCII order of their
 * ID names and only then builds the instance, so no field is ever null.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.main.presentation.activity.widget.CurrentUserView;
import com.torlaria.gymup.feature.main.presentation.activity.widget.TimersView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bnvNavigation;

  @NonNull
  public final MaterialButton btMainAction;

  /**
   * cl_root is a child found beneath the LinearLayout root, not the root itself; getRoot returns
   * the LinearLayout.
   */
  @NonNull
  public final CoordinatorLayout clRoot;

  /**
   * CurrentUserView and TimersView are the app's own classes, so the layout must declare these
   * classes or subclasses under cuv_currentUser and tiv_timers, or bind throws ClassCastException.
   */
  @NonNull
  public final CurrentUserView cuvCurrentUser;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Only the container view is held here; any fragment it hosts is reached through the fragment
   * manager, not through this binding.
   */
  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final TimersView tivTimers;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bnvNavigation, @NonNull MaterialButton btMainAction,
      @NonNull CoordinatorLayout clRoot, @NonNull CurrentUserView cuvCurrentUser,
      @NonNull FloatingActionButton fab, @NonNull FragmentContainerView navHostFragment,
      @NonNull TimersView tivTimers, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bnvNavigation = bnvNavigation;
    this.btMainAction = btMainAction;
    this.clRoot = clRoot;
    this.cuvCurrentUser = cuvCurrentUser;
    this.fab = fab;
    this.navHostFragment = navHostFragment;
    this.tivTimers = tivTimers;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes produce no layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout's own LinearLayout root rather than the
    // parent that inflate would return with true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      // With both bnv_navigation and bt_mainAction absent, only bnv_navigation is reported, since
      // 'n' sorts before 't' and the lookups stop at the first miss.
      id = R.id.bnv_navigation;
      BottomNavigationView bnvNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bnvNavigation == null) {
        break missingId;
      }

      id = R.id.bt_mainAction;
      MaterialButton btMainAction = ViewBindings.findChildViewById(rootView, id);
      if (btMainAction == null) {
        break missingId;
      }

      id = R.id.cl_root;
      CoordinatorLayout clRoot = ViewBindings.findChildViewById(rootView, id);
      if (clRoot == null) {
        break missingId;
      }

      id = R.id.cuv_currentUser;
      CurrentUserView cuvCurrentUser = ViewBindings.findChildViewById(rootView, id);
      if (cuvCurrentUser == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.tiv_timers;
      TimersView tivTimers = ViewBindings.findChildViewById(rootView, id);
      if (tivTimers == null) {
        break missingId;
      }

      // R.id.toolbar is the same ID that ActivityIntervalTimerBinding looks up; each bind searches
      // only its own root, so the two layouts do not interfere.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all eight lookups
      // have succeeded.
      return new ActivityMainBinding((LinearLayout) rootView, bnvNavigation, btMainAction, clRoot,
          cuvCurrentUser, fab, navHostFragment, tivTimers, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
