/*
 * Binds the timer screen's layout, activity_timer, to typed views, including the app's TimersView
 * widget. inflate builds the tree, bind looks up each required child in a fixed order, and the
 * private constructor keeps the results in public final fields. A binding exists only once all
 * seven lookups succeed, so callers can use every field without null checks. The PullBackLayout
 * root is shared by getRoot() and pblPuller.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.main.presentation.activity.widget.TimersView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import ooo.oxo.library.widget.PullBackLayout;

public final class ActivityTimerBinding implements ViewBinding {
  @NonNull
  private final PullBackLayout rootView;

  @NonNull
  public final MaterialButton btnReturn;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ProgressBar pbLeftIndicator;

  @NonNull
  public final PullBackLayout pblPuller;

  @NonNull
  public final TimersView tivTimers;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvPrimaryTime;

  @NonNull
  public final TextView tvSecondaryTime;

  /**
   * Only bind calls this, after every view has been found. The arguments are positional, so the
   * order here and in the call at the end of bind must stay the same.
   */
  private ActivityTimerBinding(@NonNull PullBackLayout rootView, @NonNull MaterialButton btnReturn,
      @NonNull ConstraintLayout clContent, @NonNull ProgressBar pbLeftIndicator,
      @NonNull PullBackLayout pblPuller, @NonNull TimersView tivTimers,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvPrimaryTime,
      @NonNull TextView tvSecondaryTime) {
    this.rootView = rootView;
    this.btnReturn = btnReturn;
    this.clContent = clContent;
    this.pbLeftIndicator = pbLeftIndicator;
    this.pblPuller = pblPuller;
    this.tivTimers = tivTimers;
    this.toolbar = toolbar;
    this.tvPrimaryTime = tvPrimaryTime;
    this.tvSecondaryTime = tvSecondaryTime;
  }

  @Override
  @NonNull
  public PullBackLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. Attaching, if requested, happens next
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimerBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view so its id can be reported.
    int id;
    missingId: {
      id = R.id.btn_return;
      MaterialButton btnReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnReturn == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.pb_leftIndicator;
      ProgressBar pbLeftIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbLeftIndicator == null) {
        break missingId;
      }

      // Taken by casting the root rather than by lookup, so pblPuller and getRoot() are one
      // object. A root that is not a PullBackLayout throws ClassCastException before the remaining
      // lookups run.
      PullBackLayout pblPuller = (PullBackLayout) rootView;

      id = R.id.tiv_timers;
      // The generic lookup result is cast to TimersView when it is assigned. A different widget
      // type under tiv_timers therefore fails with ClassCastException, not with the missing-view
      // message.
      TimersView tivTimers = ViewBindings.findChildViewById(rootView, id);
      if (tivTimers == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_primaryTime;
      TextView tvPrimaryTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimaryTime == null) {
        break missingId;
      }

      id = R.id.tv_secondaryTime;
      TextView tvSecondaryTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondaryTime == null) {
        break missingId;
      }

      return new ActivityTimerBinding((PullBackLayout) rootView, btnReturn, clContent,
          pbLeftIndicator, pblPuller, tivTimers, toolbar, tvPrimaryTime, tvSecondaryTime);
    }
    // Reports only the first missing id in lookup order, for example
    // "com.torlaria.gymup:id/btn_return".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
