/*
 * Runs a stopwatch with an optional delayed start and an optional countdown timer, and can return
 * the elapsed time to the caller. A StopwatchTimer drives the screen through two callbacks: each
 * tick refreshes the views, plays cue sounds and applies the chosen timeout action, while state
 * changes only refresh the views. Delay, timer length and timeout action are read from Prefs at
 * creation and written back whenever the user changes them. The fixTime extra shows a done menu
 * item, which finishes with the elapsed time as the result, and the wExerciseId extra supplies the
 * exercise name for the toolbar subtitle. Redraws are suspended while the pull-back layout is
 * being dragged.
 */
package com.torlaria.gymup.main.tools.timers.stopwatch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.base.NoEntityException;
import com.google.android.material.button.MaterialButton;

import activities.BaseToolbarActivity;
import alerts.AlertDialogBuilder;
import dialogs.TimerPickerDialog;
import workouts.WorkoutExercise;

import logging.ErrorLogger;

import utils.TimeUtils;
import utils.ViewUtils;

import ooo.oxo.library.widget.PullBackLayout;

import entities.BaseEntity;

import core.Prefs;
import core.SoundPlayer;

public class StopwatchTimerActivity extends BaseToolbarActivity {
    private StopwatchTimer stopwatch;

    /**
     * Set from the fixTime extra; onPrepareOptionsMenu uses it to show or hide the done item,
     * which returns the elapsed time to the caller.
     */
    private boolean fixTime;

    // layout
    private PullBackLayout pullBackLayout;
    private TextView delayTimeView, resultTimeView, timerTimeView, actionView, leftTimeView;
    private LinearLayout timerSection;
    private View delaySection;
    private MaterialButton startButton, pauseButton, resumeButton, stopButton;
    private ProgressBar progressBar;
    // действие по окончании таймера: 1 - ничего, 2 - пауза, 3 - закрыть
    private int timerAction;
    /**
     * True while a pull gesture is in progress; updateViews returns early while it is set. The
     * callback only clears it, so the views catch up on the next tick or state change.
     */
    private boolean pulling = false;

    /**
     * Scales the progress bar up to 130% around its centre over 300 ms; updateTimeViews calls it
     * on each running tick in the last ten seconds of the timer.
     */
    private void animatePulse() {
        Animation anim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        progressBar.startAnimation(anim);
    }

    /**
     * Runs after the views are refreshed and the sound is chosen on each tick. Action 1 leaves the
     * stopwatch running, 2 pauses it and 3 closes the screen with the result; any other value does
     * nothing.
     */
    private void handleTimeout() {
        // если по таймеру вышло время
        if (stopwatch.getTimerTime() > 0 && stopwatch.getLeftTime() == 0) {
            // в зависимости от действия
            switch (timerAction) {
                case 1:
                    break;
                case 2:
                    stopwatch.pause();
                    break;
                case 3:
                    finishWithResult();
                    break;
            }
        }
    }

    private void finishWithResult() {
        // Elapsed time can be negative, which updateTimeViews shows with a minus sign; the result
        // is clamped so a caller never receives a value below 0.
        long result = stopwatch.getElapsedTime();

        Intent intent = new Intent();
        intent.putExtra("elapsedTime", result < 0 ? 0 : result);
        setResult(RESULT_OK, intent);

        finish();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, StopwatchTimerActivity.class);
    }

    /**
     * Создает Intent создания таймера с результатом. Результат будет находиться в intent.elapsedTime
     */
    public static Intent createFixTimeIntent(Context context, long wExerciseId) {
        Intent intent = new Intent(context, StopwatchTimerActivity.class);
        intent.putExtra("fixTime", true);
        // Read back in onCreate; -1 is its missing-extra default there and means no exercise is
        // loaded.
        intent.putExtra("wExerciseId", wExerciseId);
        return intent;
    }

    // ACTIONS

    private void onDelayClick(View v) {
        showDelayDialog();
    }

    private void onTimerClick(View view) {
        showTimerDialog();
    }

    private void onActionClick(View view) {
        // Cycles the timeout action 1 → 2 → 3 → 1; any unexpected stored value also restarts the
        // cycle at 1. The new value is persisted so the next launch starts with it.
        if (timerAction == 1)
            timerAction = 2;
        else if (timerAction == 2)
            timerAction = 3;
        else
            timerAction = 1;
        updateActionText();

        Prefs.getInstance().setInt("timerAction", timerAction);
    }

    private void onStartClick(View view) {
        stopwatch.start();
        Toast.makeText(this, R.string.msg_dontTurnOffScreen, Toast.LENGTH_SHORT).show();
    }

    private void onPauseClick(View view) {
        stopwatch.pause();
    }

    private void onResumeClick(View view) {
        stopwatch.resume();
    }

    private void onStopClick(View view) {
        stopwatch.stop();
    }

    /**
     * Called only from the positive button of the exit dialog; onDestroy then stops the stopwatch.
     */
    private void onExitConfirmed(DialogInterface dialog, int whichButton) {
        finish();
    }

    private void setClickListeners() {
        delaySection.setOnClickListener(this::onDelayClick);
        timerSection.setOnClickListener(this::onTimerClick);
        actionView.setOnClickListener(this::onActionClick);

        startButton.setOnClickListener(this::onStartClick);
        pauseButton.setOnClickListener(this::onPauseClick);
        resumeButton.setOnClickListener(this::onResumeClick);
        stopButton.setOnClickListener(this::onStopClick);

        // All four overrides must be present; only the pulling flag and the
        // finish-after-transition call affect behaviour here.
        pullBackLayout.setCallback(new PullBackLayout.Callback() {

            @Override
            public void onPull(float val) {
                // pass
            }

            @Override
            public void b() {
                pulling = false;
            }

            @Override
            public void c() {
                supportFinishAfterTransition();
            }

            @Override
            public void d() {
                pulling = true;
            }
        });
    }

    // DIALOGS

    private void showExitDialog() {
        new AlertDialogBuilder(this)
                .setMessage(R.string.timer_stopAndFinish_msg)
                .setPositiveButton(R.string.action_ok, this::onExitConfirmed)
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void showDelayDialog() {
        // Opens with the current delay preselected. Disabling resets the delay to 0 and removes
        // the stored key, so the next launch falls back to the default of 0 in onCreate.
        TimerPickerDialog.create(2, stopwatch.getDelayTime(),
                getString(R.string.customTimer_delayedStart_title),
                getString(R.string.action_disable),
                new TimerPickerDialog.OnValueSetListener() {
                    @Override
                    public void onDisable() {
                        stopwatch.setDelay(0);
                        updateViews();
                        Prefs.getInstance().remove("custom_timer_delay");
                    }

                    @Override
                    public void onValueSet(int delayInSecond) {
                        stopwatch.setDelay(delayInSecond);
                        updateViews();
                        Prefs.getInstance().setInt("custom_timer_delay", delayInSecond);
                    }
                }).show(getSupportFragmentManager(), "dlg1");
    }

    private void showTimerDialog() {
        // Same pattern as the delay dialog but for the countdown length; a timer of 0 hides the
        // remaining-time line and the timeout action text.
        TimerPickerDialog.create(2, stopwatch.getTimerTime(),
                getString(R.string.customTimer_timer_title),
                getString(R.string.action_disable),
                new TimerPickerDialog.OnValueSetListener() {
                    @Override
                    public void onDisable() {
                        stopwatch.setTimer(0);
                        updateViews();
                        Prefs.getInstance().remove("custom_timer_time");
                    }

                    @Override
                    public void onValueSet(int timerInSecond) {
                        stopwatch.setTimer(timerInSecond);
                        updateViews();
                        Prefs.getInstance().setInt("custom_timer_time", timerInSecond);
                    }
                }).show(getSupportFragmentManager(), "dlg1");
    }

    /**
     * Cues sound only while the stopwatch is in state 2, which updateButtons treats as running.
     * The three cases are checked in order, so the start cue wins if it coincides with a timer cue
     * on the same tick.
     */
    private void playTickSound() {
        int state = stopwatch.getState();
        if (state != 2)
            return;
        // выполняется следующий обратный отсчет

        // если по стартовому отсчету закончилось время - на старт!
        if (stopwatch.getDelayTime() > 0 && stopwatch.getElapsedTime() == 0) {
            SoundPlayer.getInstance().stop();
            SoundPlayer.getInstance().startAfter(500);
        }
        // если по таймеру осталось 10сек
        else if (stopwatch.getTimerTime() > 0 && stopwatch.getLeftTime() == 10) {
            SoundPlayer.getInstance().stop();
            SoundPlayer.getInstance().startAfter(500);
        }
        // если по таймеру время вышло
        else if (stopwatch.getTimerTime() > 0 && stopwatch.getLeftTime() == 0) {
            SoundPlayer.getInstance().play();
            SoundPlayer.getInstance().startAfter(1000);
        }
    }

    private void updateViews() {
        // Skips every sub-update while pulling, so a drag is never disturbed by layout changes
        // such as the text-size switch below.
        if (pulling)
            return;

        updateTimeViews();
        updateDelayText();
        updateActionText();
        updateButtons();
    }

    private void updateTimeViews() {
        long elapsedTime = stopwatch.getElapsedTime();

        String prefix = (elapsedTime < 0 ? "-" : "");
        // The sign is added separately and formatSeconds gets the absolute value, so -5 s is shown
        // as the minus sign followed by the formatting of 5 s.
        resultTimeView.setText(prefix + TimeUtils.formatSeconds(Math.abs(elapsedTime)));
        // The size is chosen from the final text, including any minus sign: up to five characters
        // get size 80, and anything longer gets 60 so it still fits.
        if (resultTimeView.getText().toString().length() <= 5)
            resultTimeView.setTextSize(80);
        else
            resultTimeView.setTextSize(60);

        progressBar.setProgress(stopwatch.getProgress());

        if (stopwatch.getTimerTime() <= 0) {
            leftTimeView.setVisibility(View.GONE);
        } else {
            leftTimeView.setVisibility(View.VISIBLE);
            long leftTime = stopwatch.getLeftTime();
            // A timer is set and the remaining time has reached or passed zero, so the over-time
            // message replaces the countdown.
            if (leftTime <= 0) {
                leftTimeView.setText(R.string.customTimer_timeIsOver_msg);
            } else {
                leftTimeView.setText(String.format("-%s", TimeUtils.formatSeconds(leftTime)));
                // Pulses only while running with 1 to 10 seconds left; a paused stopwatch does not
                // animate even in that range.
                if (stopwatch.getState() == 2 && leftTime <= 10)
                    animatePulse();
            }
        }
    }

    private void updateButtons() {
        // состояние: 1 - остановлен, 2 - идет, 3 - на паузе
        switch (stopwatch.getState()) {
            case 1:
                startButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                break;
            case 2:
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateDelayText() {
        String delayString;
        if (stopwatch.getDelayTime() > 0)
            delayString = TimeUtils.formatSeconds(stopwatch.getDelayTime());
        else
            delayString = getString(R.string.customTimer_notSet_title);
        delayTimeView.setText(delayString);
    }

    private void updateActionText() {
        // Hidden first so that, when no timer is set, no stale action text stays visible; it is
        // shown again only in the else branch.
        actionView.setVisibility(View.GONE);

        if (stopwatch.getTimerTime() <= 0) {
            timerTimeView.setText(R.string.customTimer_notSet_title);
        } else {
            timerTimeView.setText(TimeUtils.formatSeconds(stopwatch.getTimerTime()));

            String actionText;
            switch (timerAction) {
                case 2:
                    actionText = getString(R.string.timer_pauseOnTimeout_msg);
                    break;
                case 3:
                    actionText = getString(R.string.timer_closeOnTimeout_msg);
                    break;
                // Action 1 and any unexpected value both fall through to the no-action text.
                default:
                    actionText = getString(R.string.timer_noActionOnTimeout_msg);
            }
            String actionMsg = getString(R.string.timer_actionOnTimeout_msg, actionText);
            actionView.setText(actionMsg);
            actionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Any state other than stopped (1) asks for confirmation, because leaving would stop a
        // running or paused stopwatch.
        if (stopwatch.getState() != 1)
            showExitDialog();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopwatch);

        fixTime = getIntent().getBooleanExtra("fixTime", false);
        long wExerciseId = getIntent().getLongExtra("wExerciseId", -1);
        BaseEntity entity = null;
        // If the exercise cannot be loaded, onCreate returns before any view or the stopwatch
        // exists, which is why onDestroy checks stopwatch for null.
        if (wExerciseId != -1) {
            try {
                entity = new WorkoutExercise(wExerciseId);
            } catch (NoEntityException e) {
                ErrorLogger.log(e);
                handleNoEntity();
                return;
            }
        }

        pullBackLayout = findViewById(R.id.pbl_puller);
        RelativeLayout rlBar = findViewById(R.id.rl_bar);// шапка с прогрессом и др.
        progressBar = findViewById(R.id.progressBar);
        resultTimeView = findViewById(R.id.tv_resultTime);
        leftTimeView = findViewById(R.id.tv_leftTime);

        startButton = findViewById(R.id.btn_start);
        pauseButton = findViewById(R.id.btn_pause);
        resumeButton = findViewById(R.id.btn_resume);
        stopButton = findViewById(R.id.btn_stop);
        delayTimeView = findViewById(R.id.tv_delayTime);
        timerTimeView = findViewById(R.id.tv_timerTime);
        delaySection = findViewById(R.id.ll_delaySection);
        timerSection = findViewById(R.id.ll_timerSection);
        actionView = findViewById(R.id.tv_actionOnTimer);

        // Must follow the findViewById calls above, because the listeners are attached to those
        // fields.
        setClickListeners();

        // Loaded before the stopwatch is created and before the first updateViews, because
        // updateActionText reads it to build the action text.
        timerAction = Prefs.getInstance().getInt("timerAction", 1);
        stopwatch = new StopwatchTimer(new StopwatchTimer.Callback() {
            @Override
            public void onTick() {
                updateViews();
                playTickSound();
                handleTimeout();
            }

            @Override
            public void onStateChanged() {
                updateViews();
            }
        });
        // Delay and timer are applied before the first updateViews so the initial screen already
        // shows the saved values; a stored 0 means not set.
        stopwatch.setDelay(Prefs.getInstance().getInt("custom_timer_delay", 0));
        stopwatch.setTimer(Prefs.getInstance().getInt("custom_timer_time", 0));
        updateViews();

        // если в настройках указано, то случайно смещаем верхнюю панель, чтобы предотвратить выгорание OLED экрана
        if (Prefs.getInstance().getBoolean("preventOledDegradation", false)) {
            // Shifts the top bar by a random amount between -30 and 30 dp on each creation, so the
            // static header does not always light the same pixels.
            int horzMargin = ViewUtils.randomInt(-30, 30);
            int topMargin = ViewUtils.dpToPx(this, horzMargin);
            ((ViewGroup.MarginLayoutParams) rlBar.getLayoutParams()).topMargin = topMargin;
        }

        setSupportActionBar(findViewById(R.id.toolbar2));
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.r(true);
            ab.w(R.string.timers_stopwatchWithTimer_title);
            // The subtitle is set only when an exercise was loaded from wExerciseId.
            if (entity != null)
                ab.v(entity.getExercise().getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_custom_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onCreate having returned early before the stopwatch was created.
        if (stopwatch != null)
            stopwatch.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_done) {
            finishWithResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed whenever the menu is prepared; the done item is visible only for fixTime
        // launches.
        menu.findItem(R.id.menu_done).setVisible(fixTime);
        return super.onPrepareOptionsMenu(menu);
    }
}
