/*
 * Runs a stopwatch screen with an optional start delay and an optional countdown target, both
 * loaded from and saved to preferences. onCreate binds the views, restores the timeout action,
 * delay and timer seconds, and builds a Stopwatch. Each tick redraws the views, plays sounds and
 * vibrations at fixed remaining-time points and applies the chosen timeout action; a state change
 * only redraws. A PullBackLayout drag freezes redraws while pulling and closes the screen when
 * completed. When launched through getIntentTimeFix, a done menu item appears that returns the
 * elapsed seconds, clamped at zero, as an OK result; the DONE timeout action returns the same
 * result.
 */
package com.torlaria.gymup.timer.ui.stopwatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.AlarmHelper;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.ui.base.PickDurationFragment;
import com.torlaria.gymup.common.ui.base.activity.My1Activity;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.timer.model.stopwatch.Stopwatch;
import com.torlaria.gymup.training.model.WExercise;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ooo.oxo.library.widget.PullBackLayout;

import timber.log.Timber;

/**
 * Allows to measure the time interval.
 * Can be closed with result RESULT_OK and a single long "elapsedTime" parameter.
 */
public class StopwatchTimerActivity extends My1Activity {

    /**
     * Result extra key for the caller; its long value is in seconds and is never negative because
     * finishWithResult clamps it.
     */
    public static final String OUTINTARG_ELAPSED_TIME = "elapsedTime";

    /**
     * fixTime only controls whether the done menu item is visible; the exercise id is only used to
     * load the exercise whose name becomes the toolbar subtitle.
     */
    private static final String EXTRA_FIX_TIME = "fixTime";
    private static final String EXTRA_WEXERCISE_ID = "wExerciseId";

    private MaterialButton mBtnStart, mBtnPause, mBtnResume, mBtnStop;
    private TextView mTvGoneTime, mTvLeftTime, mTvDelayTime, mTvTimerTime, mTvnTimerAction;
    private PullBackLayout mPblPuller;
    private ProgressBar mPbLeftIndicator;
    private View mViDelaySection;
    private LinearLayout mLlTimerSection;

    private Stopwatch mStopwatch;

    /**
     * Timeout actions, cycled by tapping mTvnTimerAction and persisted under "timerAction". Any
     * other stored value shows the no-action label and triggers nothing, and the next tap turns it
     * into NOTHING.
     */
    private final int TIMER_ACTION_NOTHING = 1;
    private final int TIMER_ACTION_PAUSE = 2;
    private final int TIMER_ACTION_DONE = 3;
    private int mTimerAction; // timer action after timer is expired
    /**
     * True between onPullStart and onPullCancel. updateAllViews returns early meanwhile, but ticks
     * still run signalIfNecessary and doAutoActionIfNecessary.
     */
    private boolean mIsPulling = false; // if true no viewable changes
    private boolean mFixTime;

    /** Static method that returns activity launch intent. */
    public static Intent getIntent(Context context) {
        return new Intent(context, StopwatchTimerActivity.class);
    }

    /** Static method that returns activity launch intent for fixing elapsed time
     * for specified wExerciseId. */
    public static Intent getIntentTimeFix(Context context, long wExerciseId) {
        Intent intent = new Intent(context, StopwatchTimerActivity.class);
        intent.putExtra(EXTRA_FIX_TIME, true);
        intent.putExtra(EXTRA_WEXERCISE_ID, wExerciseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopwatch);


        mFixTime = getIntent().getBooleanExtra(EXTRA_FIX_TIME, false);
        WExercise wExercise = null;
        // -1 means no exercise id was passed, as with getIntent(Context).
        long wExerciseId = getIntent().getLongExtra(EXTRA_WEXERCISE_ID, -1);

        // If the exercise cannot be loaded, onCreate returns before views are bound and before
        // mStopwatch exists; the null check in onDestroy covers this path.
        if (wExerciseId != -1) {
            try {
                wExercise = new WExercise(wExerciseId);
            } catch (NoEntityException e) {
                Timber.e(e);
                handleNoEntityException();
                return;
            }
        }
        mPblPuller = findViewById(R.id.pbl_puller);
        RelativeLayout rlBar = findViewById(R.id.rl_bar);
        mPbLeftIndicator = findViewById(R.id.progressBar);
        mTvGoneTime = findViewById(R.id.tv_resultTime);
        mTvLeftTime = findViewById(R.id.tv_leftTime);

        mBtnStart = findViewById(R.id.btn_start);
        mBtnPause = findViewById(R.id.btn_pause);
        mBtnResume = findViewById(R.id.btn_resume);
        mBtnStop = findViewById(R.id.btn_stop);

        mTvDelayTime = findViewById(R.id.tv_delayTime);
        mTvTimerTime = findViewById(R.id.tv_timerTime);
        mViDelaySection = findViewById(R.id.ll_delaySection);
        mLlTimerSection = findViewById(R.id.ll_timerSection);
        mTvnTimerAction = findViewById(R.id.tv_actionOnTimer);
        // Must follow the findViewById calls because it dereferences every view field. The lambdas
        // read mStopwatch only when clicked, so creating it afterwards is fine.
        setListeners();

        mTimerAction = PrefManager.get().getInt("timerAction", TIMER_ACTION_NOTHING);

        mStopwatch = new Stopwatch(new Stopwatch.OnChangeListener() {
            @Override
            public void onTick() {
                updateAllViews();
                signalIfNecessary();
                doAutoActionIfNecessary();
            }

            @Override
            public void onStateChanged() {
                updateAllViews();
            }
        });
        // A default of 0 means no delay or no timer; the delay and timer views show the not-set
        // text for values of 0 or less.
        int delaySeconds = PrefManager.get().getInt("custom_timer_delay", 0);
        mStopwatch.setDelaySeconds(delaySeconds);
        int customTimerTime = PrefManager.get().getInt("custom_timer_time", 0);
        mStopwatch.setTimerSeconds(customTimerTime);

        // Draws the initial state, since no tick arrives before start is pressed.
        updateAllViews();

        // When enabled, each launch moves the bar's top margin by a random amount between -30 and
        // 30 dp, converted to pixels, by editing its existing layout params.
        boolean b = PrefManager.get().getBoolean("preventOledDegradation", false);
        if (b) {
            int r = MyLib.getRandomValueFromRange(-30, 30);
            int d = MyLib.dpToPx(this, r);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) rlBar.getLayoutParams();
            p.topMargin = d;
        }

        MaterialToolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.timers_stopwatchWithTimer_title);
            if (wExercise != null) {
                String exName = wExercise.getThExercise().getBestName();
                ab.setSubtitle(exName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mStopwatch is null only when onCreate returned early on a missing exercise.
        if (mStopwatch != null)
            mStopwatch.stop();
    }

    @Override
    public void onBackPressed() {
        // Only a stopped stopwatch exits directly; a running or paused one asks for confirmation
        // first.
        if (mStopwatch.getState() == Stopwatch.STATE_STOPPED) // stopped
            super.onBackPressed();
        else
            showConfirmationDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_custom_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_done);
        // The done item exists only in time-fix mode, so finishWithResult is reachable from the
        // menu only there.
        item.setVisible(mFixTime);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow goes through onBackPressed so the same stop confirmation applies.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.menu_done) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithResult() {
        long stopwatchTime = mStopwatch.getResultSeconds();
        Intent resultIntent = new Intent();
        // Negative elapsed seconds, which updateBar shows with a minus sign, are sent as 0; for
        // example -7 becomes 0 while 42 stays 42.
        resultIntent.putExtra(OUTINTARG_ELAPSED_TIME, stopwatchTime < 0 ? 0 : stopwatchTime);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void showConfirmationDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Confirming finishes without calling setResult, so the caller receives RESULT_CANCELED
        // rather than an elapsed time.
        builder.setMessage(R.string.timer_stopAndFinish_msg)
                .setPositiveButton(R.string.action_ok, (dialog1, which) -> finish())
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void setListeners() {
        mViDelaySection.setOnClickListener(view -> showDelayTimeDialog());
        mLlTimerSection.setOnClickListener(view -> showTimerTimeDialog());
        // Cycles NOTHING to PAUSE to DONE and back to NOTHING, redraws the label and saves the
        // choice right away so the next launch restores it.
        mTvnTimerAction.setOnClickListener(view -> {
            if (mTimerAction == TIMER_ACTION_NOTHING)
                mTimerAction = TIMER_ACTION_PAUSE;
            else if (mTimerAction == TIMER_ACTION_PAUSE)
                mTimerAction = TIMER_ACTION_DONE;
            else
                mTimerAction = TIMER_ACTION_NOTHING;
            updateTimerTimeView();
            PrefManager.get().save("timerAction", mTimerAction);
        });

        mBtnStart.setOnClickListener(view -> {
            mStopwatch.start();
            Toast mToast = Toast.makeText(StopwatchTimerActivity.this, R.string.msg_dontTurnOffScreen, Toast.LENGTH_SHORT);
            mToast.show();
        });
        // Pause, resume and stop only change the Stopwatch; the buttons are redrawn through its
        // onStateChanged callback.
        mBtnPause.setOnClickListener(view -> mStopwatch.pause());
        mBtnResume.setOnClickListener(view -> mStopwatch.resume());
        mBtnStop.setOnClickListener(view -> mStopwatch.stop());

        mPblPuller.setCallback(new PullBackLayout.Callback() {
            @Override
            public void onPullStart() {
                mIsPulling = true;
            }

            @Override
            public void onPull(float v) {
            }

            @Override
            public void onPullCancel() {
                mIsPulling = false;
            }

            @Override
            public void onPullComplete() {
                // Finishing by pull skips the confirmation dialog and sets no result, even while
                // running; onDestroy then stops the stopwatch.
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Update all used views in timer mode.
     */
    private void updateAllViews() {
        if (mIsPulling)
            return;
        updateBar();
        updateDelayTimeView();
        updateTimerTimeView();
        updateControlButtons();
    }

    /**
     * Show control buttons corresponding to timer state.
     */
    private void updateControlButtons() {
        // Switches on raw state numbers; any state outside 1 to 3 leaves the buttons as they were.
        switch (mStopwatch.getState()) {
            case 1: // stopped
                mBtnStart.setVisibility(View.VISIBLE);
                mBtnPause.setVisibility(View.GONE);
                mBtnResume.setVisibility(View.GONE);
                mBtnStop.setVisibility(View.GONE);
                break;

            case 2: // running
                mBtnStart.setVisibility(View.GONE);
                mBtnPause.setVisibility(View.VISIBLE);
                mBtnResume.setVisibility(View.GONE);
                mBtnStop.setVisibility(View.VISIBLE);
                break;

            case 3: // paused
                mBtnStart.setVisibility(View.GONE);
                mBtnPause.setVisibility(View.GONE);
                mBtnResume.setVisibility(View.VISIBLE);
                mBtnStop.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Auto updates progress bar and value of "working time".
     */
    private void updateBar() {
        // The text size depends on the formatted string including any minus sign: up to 5
        // characters gets 80, longer gets 60. For example, a 5-character string gets 80 and a
        // 7-character one gets 60.
        long resultSeconds = mStopwatch.getResultSeconds();
        String prefix = resultSeconds < 0 ? "-" : "";
        mTvGoneTime.setText(prefix + DateUtils.getSmartFormattedTime(Math.abs(resultSeconds)));
        if (mTvGoneTime.getText().toString().length() <= 5) {
            mTvGoneTime.setTextSize(80);
        } else {
            mTvGoneTime.setTextSize(60);
        }
        // progress bar
        mPbLeftIndicator.setProgress(mStopwatch.getPercent());

        // With no timer set the remaining time is hidden. With a timer, it shows the time-is-over
        // message at 0 or below, otherwise a minus sign plus the remaining time.
        if (mStopwatch.getTimerSeconds() <= 0) {
            mTvLeftTime.setVisibility(View.GONE);
        } else {
            mTvLeftTime.setVisibility(View.VISIBLE);
            long leftSeconds = mStopwatch.getLeftSeconds();
            if (leftSeconds <= 0)
                mTvLeftTime.setText(R.string.customTimer_timeIsOver_msg);
            else {
                mTvLeftTime.setText(String.format("-%s",
                        DateUtils.getSmartFormattedTime(leftSeconds)));
                // Runs on every tick, so in the last 10 running seconds the progress bar pulses
                // once per tick.
                if (mStopwatch.getState() == Stopwatch.STATE_STARTED) { // running
                    if (leftSeconds <= 10) {
                        animateBar();
                    }
                }
            }
        }
    }

    /**
     * Signal if necessary:
     * - when timer time is near-(10sec) and end on (0) seconds.
     * - when delay time is over.
     */
    private void signalIfNecessary() {
        // Signals only while running. The checks are tried in order and are exclusive, so one tick
        // gives at most one signal, and the end of the delay takes priority.
        if (mStopwatch.getState() != Stopwatch.STATE_STARTED) { // not running
            return;
        }

        // The delay end is detected when elapsed seconds equal exactly 0. The timer checks
        // likewise need remaining seconds of exactly 10 or exactly 0, so a tick that skips those
        // values gives no signal.
        if (mStopwatch.getDelaySeconds() > 0 && mStopwatch.getResultSeconds() == 0) {
            AlarmHelper.get().playPreSoundSmart();
            AlarmHelper.get().vibrate(500);
        } else if (mStopwatch.getTimerSeconds() > 0 && mStopwatch.getLeftSeconds() == 10) {
            AlarmHelper.get().playPreSoundSmart();
            AlarmHelper.get().vibrate(500);
        } else if (mStopwatch.getTimerSeconds() > 0 && mStopwatch.getLeftSeconds() == 0) {
            AlarmHelper.get().playMainSoundSmart();
            AlarmHelper.get().vibrate(1000);
        }
    }

    /**
     * Do necessary action if some timer action is set.
     */
    private void doAutoActionIfNecessary() {
        // Acts only when a timer is set and remaining seconds equal exactly 0. Unlike
        // signalIfNecessary, this does not check the running state.
        if (mStopwatch.getTimerSeconds() <= 0 || mStopwatch.getLeftSeconds() != 0) {
            return;
        }
        if (mTimerAction == TIMER_ACTION_PAUSE) {
            mStopwatch.pause();
        } else if (mTimerAction == TIMER_ACTION_DONE) {
            // Returns the elapsed time as if done had been pressed, even when the screen was not
            // opened in time-fix mode.
            finishWithResult();
        }
    }

    /**
     * Scale animation of ProgressBar.
     */
    private void animateBar() {
        // Grows the bar from 1x to 1.3x around its center over 300 ms. Fill-after is not set, so
        // the bar snaps back to normal size when the animation ends.
        ScaleAnimation anim = new ScaleAnimation(
                1f, 1.3f, 1f, 1.3f, // scale x and y
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        );
        anim.setDuration(300);
        mPbLeftIndicator.startAnimation(anim);
    }

    /**
     * Update TextView of delay time interval: show time as string
     */
    private void updateDelayTimeView() {
        // Shows the formatted delay or the not-set text when it is 0 or less.
        mTvDelayTime.setText(mStopwatch.getDelaySeconds() > 0 ?
                DateUtils.getSmartFormattedTime(mStopwatch.getDelaySeconds()) :
                getString(R.string.customTimer_notSet_title));
    }

    /**
     * Update TextView of custom time interval: show time as string and how to act when timer
     * time is over.
     */
    private void updateTimerTimeView() {
        // The action label is hidden first and shown again only when a timer is set, so it cannot
        // be tapped to cycle actions without a timer.
        mTvnTimerAction.setVisibility(View.GONE);
        if (mStopwatch.getTimerSeconds() <= 0) {
            mTvTimerTime.setText(R.string.customTimer_notSet_title);
            return;
        }
        mTvTimerTime.setText(DateUtils.getSmartFormattedTime(mStopwatch.getTimerSeconds()));

        String action;
        if (mTimerAction == TIMER_ACTION_PAUSE) {
            action = getString(R.string.timer_pauseOnTimeout_msg);
        } else if (mTimerAction == TIMER_ACTION_DONE) {
            action = getString(R.string.timer_closeOnTimeout_msg);
        } else {
            action = getString(R.string.timer_noActionOnTimeout_msg);
        }
        mTvnTimerAction.setText(getString(R.string.timer_actionOnTimeout_msg,
                action));
        mTvnTimerAction.setVisibility(View.VISIBLE);
    }

    private void showDelayTimeDialog() {
        // Opens with the current delay. Picking applies the delay, redraws and persists it;
        // clearing sets 0 and removes the key, so the next onCreate reads the default 0. Both
        // dialogs share the tag "dlg1".
        PickDurationFragment pickDurationFragment = PickDurationFragment.newInstance(
                2,
                mStopwatch.getDelaySeconds(),
                getString(R.string.customTimer_delayedStart_title),
                getString(R.string.action_disable),
                new PickDurationFragment.DurationListener() {
                    @Override
                    public void onPicked(int durationS) {
                        mStopwatch.setDelaySeconds(durationS);
                        updateAllViews();
                        PrefManager.get().save("custom_timer_delay",
                                durationS);
                    }

                    @Override
                    public void onCleared() {
                        mStopwatch.setDelaySeconds(0);
                        updateAllViews();
                        PrefManager.get().remove("custom_timer_delay");
                    }
                });
        pickDurationFragment.show(getSupportFragmentManager(), "dlg1");
    }

    private void showTimerTimeDialog() {
        // Same flow as the delay dialog, but for the countdown target stored under
        // "custom_timer_time"; clearing it also hides the remaining time and the action label on
        // the next redraw.
        PickDurationFragment pickDurationFragment = PickDurationFragment.newInstance(
                2,
                mStopwatch.getTimerSeconds(),
                getString(R.string.customTimer_timer_title),
                getString(R.string.action_disable),
                new PickDurationFragment.DurationListener() {
                    @Override
                    public void onPicked(int durationS) {
                        mStopwatch.setTimerSeconds(durationS);
                        updateAllViews();
                        PrefManager.get().save("custom_timer_time",
                                durationS);
                    }

                    @Override
                    public void onCleared() {
                        mStopwatch.setTimerSeconds(0);
                        updateAllViews();
                        PrefManager.get().remove("custom_timer_time");
                    }
                });
        pickDurationFragment.show(getSupportFragmentManager(), "dlg1");
    }
}
