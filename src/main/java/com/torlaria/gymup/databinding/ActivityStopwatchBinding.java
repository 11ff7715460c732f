/*
 * Binds the stopwatch screen's layout, activity_stopwatch, to typed view references. inflate
 * builds the view tree and passes it to bind, which finds each required child by id, and the
 * private constructor stores the results in public final fields. bind either returns a binding
 * with every field set or throws, so a caller never holds a binding with a null field. The root
 * must be a PullBackLayout, and it is exposed both as getRoot() and as pblPuller.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import ooo.oxo.library.widget.PullBackLayout;

public final class ActivityStopwatchBinding implements ViewBinding {
  /**
   * Handed out through getRoot; bind sets it to the same object as pblPuller.
   */
  @NonNull
  private final PullBackLayout rootView;

  @NonNull
  public final MaterialButton btnPause;

  @NonNull
  public final MaterialButton btnResume;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final MaterialButton btnStop;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llDelaySection;

  @NonNull
  public final LinearLayout llTimerSection;

  @NonNull
  public final PullBackLayout pblPuller;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvActionOnTimer;

  @NonNull
  public final TextView tvDelayTime;

  @NonNull
  public final TextView tvLeftTime;

  @NonNull
  public final TextView tvResultTime;

  @NonNull
  public final TextView tvTimerTime;

  /**
   * Private, so bind is the only way to create an instance, and bind calls it only after every
   * lookup has succeeded. The argument order must match the call at the end of bind, because
   * several neighbouring parameters share a type and a swap would still compile.
   */
  private ActivityStopwatchBinding(@NonNull PullBackLayout rootView,
      @NonNull MaterialButton btnPause, @NonNull MaterialButton btnResume,
      @NonNull MaterialButton btnStart, @NonNull MaterialButton btnStop,
      @NonNull LinearLayout llContent, @NonNull LinearLayout llDelaySection,
      @NonNull LinearLayout llTimerSection, @NonNull PullBackLayout pblPuller,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout rlBar,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvActionOnTimer,
      @NonNull TextView tvDelayTime, @NonNull TextView tvLeftTime, @NonNull TextView tvResultTime,
      @NonNull TextView tvTimerTime) {
    this.rootView = rootView;
    this.btnPause = btnPause;
    this.btnResume = btnResume;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.llContent = llContent;
    this.llDelaySection = llDelaySection;
    this.llTimerSection = llTimerSection;
    this.pblPuller = pblPuller;
    this.progressBar = progressBar;
    this.rlBar = rlBar;
    this.toolbar = toolbar;
    this.tvActionOnTimer = tvActionOnTimer;
    this.tvDelayTime = tvDelayTime;
    this.tvLeftTime = tvLeftTime;
    this.tvResultTime = tvResultTime;
    this.tvTimerTime = tvTimerTime;
  }

  /**
   * Narrows the ViewBinding return type to PullBackLayout, so callers get the puller without a
   * cast.
   */
  @Override
  @NonNull
  public PullBackLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and does not attach, so the caller places the returned root itself.
   */
  @NonNull
  public static ActivityStopwatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStopwatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attaching off, so it can supply layout params for the
    // root. Any attaching happens in the next step, before bind runs.
    View root = inflater.inflate(R.layout.activity_stopwatch, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStopwatchBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view so its id can be reported.
    int id;
    // Lookups run in a fixed order and stop at the first failure. If both tv_delayTime and
    // tv_leftTime were absent, id would still hold R.id.tv_delayTime when the block is left, so
    // only that one is reported.
    missingId: {
      id = R.id.btn_pause;
      MaterialButton btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btn_resume;
      MaterialButton btnResume = ViewBindings.findChildViewById(rootView, id);
      if (btnResume == null) {
        break missingId;
      }

      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.ll_delaySection;
      LinearLayout llDelaySection = ViewBindings.findChildViewById(rootView, id);
      if (llDelaySection == null) {
        break missingId;
      }

      id = R.id.ll_timerSection;
      LinearLayout llTimerSection = ViewBindings.findChildViewById(rootView, id);
      if (llTimerSection == null) {
        break missingId;
      }

      // The root itself is the puller, so it is cast rather than looked up. A layout whose root is
      // not a PullBackLayout fails here with ClassCastException, not with the missing-view error.
      PullBackLayout pblPuller = (PullBackLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rl_bar;
      RelativeLayout rlBar = ViewBindings.findChildViewById(rootView, id);
      if (rlBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_actionOnTimer;
      TextView tvActionOnTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvActionOnTimer == null) {
        break missingId;
      }

      id = R.id.tv_delayTime;
      TextView tvDelayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDelayTime == null) {
        break missingId;
      }

      id = R.id.tv_leftTime;
      TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTime == null) {
        break missingId;
      }

      id = R.id.tv_resultTime;
      TextView tvResultTime = ViewBindings.findChildViewById(rootView, id);
      if (tvResultTime == null) {
        break missingId;
      }

      id = R.id.tv_timerTime;
      TextView tvTimerTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerTime == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned views; rootView is cast again for the
      // private root field.
      return new ActivityStopwatchBinding((PullBackLayout) rootView, btnPause, btnResume, btnStart,
          btnStop, llContent, llDelaySection, llTimerSection, pblPuller, progressBar, rlBar,
          toolbar, tvActionOnTimer, tvDelayTime, tvLeftTime, tvResultTime, tvTimerTime);
    }
    // Turns the last attempted id into its full resource name, for example
    // "com.torlaria.gymup:id/btn_pause".
    String missingId = rootView.getResources().getResourceName(id);
    // The resolved name goes into the message, so a layout lacking any required id fails at bind
    // time rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
