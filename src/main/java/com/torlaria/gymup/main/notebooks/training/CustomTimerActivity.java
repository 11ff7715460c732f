/*
 * Runs a stopwatch the user configures, with an optional countdown before it starts and an
 * optional target duration, and hands the elapsed whole seconds back to the caller. The
 * Chronometer's base is the single clock. The start, pause, resume and reset buttons move that
 * base, and updateTimer derives the signed elapsed time from it to drive the progress bar, the
 * remaining-time text and the start and finish signals. updateTimer runs on every tick, on resume
 * and after each setting change. Delay and target seconds are loaded from preferences in onCreate
 * and saved whenever a picker dialog changes them. setupListeners must run before the reset click
 * in onCreate, because that click sets the initial button state.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import c.a.a.a.g;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.PickerDialog;
import com.torlaria.gymup.view.BasePhotoActivity;

import java.util.concurrent.TimeUnit;

import ooo.oxo.library.widget.PullBackLayout;

public class CustomTimerActivity extends BasePhotoActivity {

    private static final String LOG_TAG = "gymup-" + CustomTimerActivity.class.getSimpleName();

    private PullBackLayout pullBackLayout;
    private Chronometer chronometer;
    private ProgressBar progressBar;
    private TextView remainTimeView;
    private LinearLayout timerSection;
    private Button startButton, pauseButton, resumeButton, resetButton;
    private TextView delayedTimeView, timerTimeView;
    private View delaySection;
    /**
     * Signed seconds relative to the base: negative while the start delay is still counting down,
     * positive once timing has begun. It is also the value returned by the done menu item.
     */
    private float elapsedSeconds;
    private long pausedRemaining = 0; // Chronometer base offset saved on pause
    /**
     * True between start or resume and the next pause or reset; it decides whether elapsed time is
     * read from the live base or from pausedRemaining.
     */
    private boolean running = false;
    /**
     * Set while the pull-back gesture is active; updateTimer returns at once while it is true.
     */
    private boolean isPulledBack = false;

    private int timerSeconds; // таймер (в секундах)
    private int delaySeconds; // задержка (в секундах)

    /**
     * Recomputes elapsedSeconds and redraws the progress bar and remaining-time text from it,
     * firing the app's start and finish signals at their boundaries.
     */
    private void updateTimer() {
        if (isPulledBack)
            return;

        // Shrinks the digits once the chronometer text is longer than five characters, e.g. 12:34
        // stays large but a reading such as 1:02:03 is drawn smaller.
        chronometer.setTextSize(chronometer.getText().toString().length() <= 5 ? 80 : 60);
        // время с момента начала отсчета
        this.elapsedSeconds = running
                ? (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000f
                : -pausedRemaining / 1000f;
        // While running, elapsed = (now - base) / 1000, so a base set in the future gives a
        // negative value. While paused, pausedRemaining holds base minus the pause time, so its
        // negation freezes the same signed reading, e.g. pausedRemaining = 3000 gives -3.0.
        if ( elapsedSeconds < 0 ) {
            // идет задержка перед стартом
            progressBar.setProgress(0);
            remainTimeView.setVisibility(View.GONE);
            // Fires the start signal in the last second of the delay, when elapsed lies between -1
            // and 0 (e.g. -0.4 rounds up to 0), and only when a delay is configured.
            if ( (delaySeconds > 0) && (Math.ceil(elapsedSeconds) == 0) ) {
                app.signalStart();
            }
            return;
        }
        else if ( (timerSeconds > 0) && running ) {
            remainTimeView.setVisibility(View.VISIBLE);
            // The cast truncates, so with a 60-second target and elapsed 49.7 the remainder is 60
            // - 49 = 11.
            long remainSeconds = timerSeconds - (long) elapsedSeconds; // сколько осталось до окончания таймера
            if (remainSeconds <= 0) {
                progressBar.setProgress(100);
                remainTimeView.setText(R.string.customTimer_timeIsOver_msg);
                // Only the exact zero reading fires the finish signal; later ticks go negative and
                // keep showing the time-over text without signalling again.
                if (remainSeconds == 0) {
                    app.signalFinish();
                }
            } else {
                // Percentage of the target passed, e.g. 30 of 60 seconds gives 50.
                progressBar.setProgress((int)(100 * (elapsedSeconds / timerSeconds)));
                remainTimeView.setText( String.format("-%s", g.c(remainSeconds)));

                // In the final ten seconds each tick pulses the progress bar, scaling it 1.3 times
                // about its centre for 300 ms.
                if (remainSeconds <= 10) {
                    Animation an = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    an.setDuration(300);
                    progressBar.startAnimation(an);
                }
            }
        } else {
            // Reached when no target is set, or when the timer is paused or reset with a
            // non-negative reading.
            progressBar.setProgress(0);
            remainTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the tick callback, both dialogs, the four control buttons and the pull-back callback.
     * Each button handler leaves visible only the actions valid from the state it produces.
     */
    private void setupListeners() {
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer c) {
                updateTimer();
            }
        });

        delaySection.setOnClickListener(v -> showDelayDialog());
        timerSection.setOnClickListener(v -> showTimerDialog());
        startButton.setOnClickListener(v -> {
            running = true;
            if (delaySeconds > 0) {
                // Корректируем базу chronometer, чтобы добавить задержку
                // Округляем до ближайшей секунды вверх
                long moment = (long) (Math.ceil(SystemClock.elapsedRealtime() / 1000f) * 1000);
                // Rounds the current time up to a whole second and pushes the base the delay
                // ahead, so elapsed starts negative and crosses zero on a whole second. Example:
                // now 12,345 ms gives moment 13,000; a 5 s delay sets the base to 18,000, so
                // elapsed starts at -5.655.
                chronometer.setBase(moment + TimeUnit.SECONDS.toMillis(delaySeconds));
            } else {
                chronometer.setBase(SystemClock.elapsedRealtime());
            }
            chronometer.start();
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
            // The delay is locked once timing starts, and reset unlocks it; the target section
            // stays editable.
            delaySection.setAlpha(0.5f);
            delaySection.setEnabled(false);
        });
        pauseButton.setOnClickListener(v -> { // pause
            running = false;
            // Saves the base's offset from now: positive when paused inside the delay, negative
            // after timing has begun.
            pausedRemaining = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        });
        resumeButton.setOnClickListener(v -> { // resume
            running = true;
            // Re-applying the saved offset to the new current time leaves the paused interval out
            // of the elapsed time.
            chronometer.setBase(SystemClock.elapsedRealtime() + pausedRemaining);
            chronometer.start();
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        });
        // Also clicked from onCreate to set up the initial state; clearing the saved offset makes
        // updateTimer read zero.
        resetButton.setOnClickListener(v -> { // reset
            running = false;
            pausedRemaining = 0;
            elapsedSeconds = 0;
            chronometer.stop();
            chronometer.setBase(SystemClock.elapsedRealtime());
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            delaySection.setEnabled(true);
            delaySection.setAlpha(1f);
        });

        pullBackLayout.setCallback(new PullBackLayout.b_2() {
            @Override
            public void a(float v) {}

            @Override
            public void a() {
                // Finishing through the transition lets any activity exit transition play before
                // the screen closes.
                supportFinishAfterTransition();
            }

            @Override
            public void b() {
                // Stops ticking while the view is dragged, alongside the early return in
                // updateTimer.
                isPulledBack = true;
                chronometer.stop();
            }

            @Override
            public void c() {
                isPulledBack = false;
                // Restarts ticking only if the timer was running, then redraws once so the display
                // catches up.
                if (running)
                    chronometer.start();
                updateTimer();
            }
        });
    }

    /**
     * Opens the picker with the current delay. onValueSet stores the new value, relabels, redraws
     * and persists it; onDisable zeroes the delay and deletes the stored key, so the default of 0
     * applies on the next launch.
     */
    private void showDelayDialog() {
        PickerDialog.newInstance(2, delaySeconds,
                getString(R.string.customTimer_delayedStart_title),
                getString(R.string.action_disable), new PickerDialog.PickerListener() {
                    @Override
                    public void onValueSet(int minSeconds) {
                        delaySeconds = minSeconds;
                        updateDelayLabel();
                        updateTimer();
                        // Stored as a string; onCreate reads it back through app.getIntPref.
                        app.prefs.edit().putString("custom_timer_delay", String.valueOf(delaySeconds)
                        ).apply();
                    }

                    @Override
                    public void onDisable() {
                        delaySeconds = 0;
                        updateDelayLabel();
                        updateTimer();
                        app.prefs.edit().remove("custom_timer_delay").apply();
                    }
                }).a(getSupportFragmentManager(), "dlg1");
    }

    /**
     * Same flow as the delay picker, applied to the target duration under the custom_timer_time
     * key.
     */
    private void showTimerDialog() {
        PickerDialog.newInstance(2, timerSeconds,
                getString(R.string.customTimer_timer_title),
                getString(R.string.action_disable), new PickerDialog.PickerListener() {
                    @Override
                    public void onValueSet(int minSeconds) {
                        timerSeconds = minSeconds;
                        updateTimerLabel();
                        updateTimer();
                        app.prefs.edit().putString("custom_timer_time", String.valueOf(timerSeconds)
                        ).apply();
                    }

                    @Override
                    public void onDisable() {
                        timerSeconds = 0;
                        updateTimerLabel();
                        updateTimer();
                        app.prefs.edit().remove("custom_timer_time").apply();
                    }
                }).a(getSupportFragmentManager(), "dlg1");
    }

    /**
     * Zero means unset, so the not-set label is shown instead of a duration.
     */
    private void updateDelayLabel() {
        delayedTimeView.setText(delaySeconds > 0 ? g.c(delaySeconds) :
                getString(R.string.customTimer_notSet_title));
    }

    private void updateTimerLabel() {
        timerTimeView.setText(timerSeconds > 0 ? g.c(timerSeconds) :
                getString(R.string.customTimer_notSet_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_timer);
        pullBackLayout = findViewById(R.id.pbl_puller);
        progressBar = findViewById(R.id.progressBar);
        chronometer = findViewById(R.id.ch_leftTime);
        remainTimeView = findViewById(R.id.tv_remainTime);
        startButton = findViewById(R.id.btnStart);
        pauseButton = findViewById(R.id.btnPause);
        resumeButton = findViewById(R.id.btnResume);
        resetButton = findViewById(R.id.btnReset);
        delayedTimeView = findViewById(R.id.tvDelayedTime);
        timerTimeView = findViewById(R.id.tvTimerTime);
        delaySection = findViewById(R.id.llDelaySection);
        timerSection = findViewById(R.id.llTimerSection);

        progressBar.setProgress(0);
        remainTimeView.setVisibility(View.GONE);

        // Missing keys default to 0, which disables the delay or the target.
        delaySeconds = app.getIntPref("custom_timer_delay", 0);
        timerSeconds = app.getIntPref("custom_timer_time", 0);
        updateDelayLabel();
        updateTimerLabel();

        setupListeners();

        // Must come after setupListeners, otherwise the click would have no handler to run.
        resetButton.performClick();

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.d(true);
            ab.b(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_custom_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_done:
                // Truncated to whole seconds. A reading under one second, or one still inside the
                // delay, finishes with no result data, so the caller gets the default canceled
                // result; elapsed 0.9, for example, returns nothing.
                if ((long)elapsedSeconds > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("elapsedTime", (long)elapsedSeconds);
                    setResult(RESULT_OK, intent);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws at once on return, so the display reflects the current base without waiting for
        // the next tick.
        updateTimer();
    }
}
