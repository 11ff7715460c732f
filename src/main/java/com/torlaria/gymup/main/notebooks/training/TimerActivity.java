/*
 * Shows the rest period started by an earlier signal: a chronometer counts up from the signal time
 * and, when an alarm time is given, a progress bar and countdown approach it. Both instants arrive
 * as wall-clock milliseconds in intent extras. updateTimer, run from onResume, from refresh and
 * when a pull-back ends, recomputes everything from the current time instead of keeping running
 * state. The return button rebuilds a back stack leading to the workout and, when known, to the
 * active or just-finished exercise.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;

import c.a.a.a.g;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.MainActivity;
import com.torlaria.gymup.main.more.PreferencesActivity;
import com.torlaria.gymup.view.BasePhotoActivity;

import ooo.oxo.library.widget.PullBackLayout;

public class TimerActivity extends BasePhotoActivity {

    private static final String LOG_TAG = "gymup-" + TimerActivity.class.getSimpleName();

    private PullBackLayout pullBackLayout;
    private Chronometer chronometer;
    private ProgressBar progressBar;
    private TextView remainTimeView;
    private Button returnButton;
    /**
     * True during a pull-back gesture; updateTimer does nothing while it is set.
     */
    private boolean pulling = false;
    /**
     * Wall-clock milliseconds; an alarmTime of -1 (extra missing) disables the countdown and the
     * progress bar.
     */
    private long signalTime, alarmTime;
    private boolean closeAfterSignal;
    /**
     * -1 when the extra is missing; these ids decide the return button's label and destination.
     */
    private long workoutId, finishedExerciseId, activeExerciseId;

    private void updateTimer() {
        if (pulling)
            return;

        long now = System.currentTimeMillis();
        // chronometer counts from the signal time
        chronometer.setBase(SystemClock.elapsedRealtime() - now + signalTime);
        chronometer.setTextSize(chronometer.getText().toString().length() <= 5 ? 80 : 60);

        if (alarmTime > 0) {
            // Truncates, then adds one: 4,300 ms left gives 4 + 1 = 5. The value is 0 from 1 to 2
            // seconds past the alarm and -1 from 2 to 3 seconds past.
            long remainSeconds = (long) ((alarmTime - now)/1000.)+1;
            if (remainSeconds <= 0) {
                progressBar.setProgress(100);
                remainTimeView.setText(R.string.timer_timeIsOver_msg);
                // Only the -1 reading closes the screen, and only when the isCloseTimerAfterSignal
                // preference is on.
                if ((remainSeconds == -1) && closeAfterSignal) {
                    // close 1 second after timer is over
                    finish();
                }
            } else {
                // Progress is computed from whole seconds, e.g. a 90 s rest with 45 s elapsed
                // gives 50.
                long allSeconds = (alarmTime - signalTime)/1000;
                long secondsElapsed = (long) ((now - signalTime)/1000.);
                progressBar.setProgress((int) (100f * (secondsElapsed / (float) allSeconds)));
                remainTimeView.setText(String.format("-%s", g.c(remainSeconds)));
                // плавное увеличение progressBar в последние 10сек
                if (remainSeconds <= 10) {
                    Animation an = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    an.setDuration(300);
                    progressBar.startAnimation(an);
                }
            }
        }
    }

    /**
     * Переопределяем метод активити.
     */
    @Override
    public void refresh() {
        // Adds a timer redraw to the base class refresh.
        super.refresh();
        updateTimer();
    }

    private void setupListeners() {
        // Stacks MainActivity, then WorkoutActivity for workoutId, then optionally
        // WExerciseActivity, so back navigation from the exercise passes through the workout to
        // the main screen.
        returnButton.setOnClickListener(v -> {
            TaskStackBuilder tsb = TaskStackBuilder.a(app);
            tsb.b(new Intent(app, MainActivity.class));

            // create artificial stack
            Intent intent = new Intent(app, WorkoutActivity.class);
            intent.putExtra("workoutId", workoutId);
            tsb.b(intent);

            long valuableExerciseId;
            // An active exercise takes priority over a just-finished one, matching the label
            // chosen in onCreate.
            if (activeExerciseId != -1) {
                valuableExerciseId = activeExerciseId;
            } else if (finishedExerciseId != -1) {
                valuableExerciseId = finishedExerciseId;
            } else {
                // не осталось важных упражнений (текущих/только что завершенных) для запуска WExerciseActivity
                valuableExerciseId = -1;
            }
            if (valuableExerciseId != -1) {
                Intent intent2 = new Intent(app, WExerciseActivity.class);
                intent2.putExtra("exercise_id", valuableExerciseId);
                tsb.b(intent2);
            }

            // start activities
            tsb.b();

            // close itself
            finish();
        });

        pullBackLayout.setCallback(new PullBackLayout.b_2() {
            @Override
            public void a(float v) {}
            @Override
            public void a() {
                supportFinishAfterTransition();
            }
            @Override
            public void b() {
                pulling = true;
            }
            @Override
            public void c() {
                pulling = false;
                updateTimer();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        closeAfterSignal = app.getBooleanPref("isCloseTimerAfterSignal", false);

        signalTime = getIntent().getLongExtra("signal_time", -1);
        alarmTime = getIntent().getLongExtra("alarm_time", -1);
        workoutId = getIntent().getLongExtra("workout_id", -1);
        finishedExerciseId = getIntent().getLongExtra("finished_exercise_id", -1);
        activeExerciseId = getIntent().getLongExtra("active_exercise_id", -1);

        pullBackLayout = findViewById(R.id.pbl_puller);
        progressBar = findViewById(R.id.progressBar);
        chronometer = findViewById(R.id.ch_leftTime);
        remainTimeView = findViewById(R.id.tv_remainTime);
        returnButton = findViewById(R.id.btn_return);

        // The label follows the same priority the return button uses; with none of the three ids
        // the button is hidden.
        if (activeExerciseId != -1) {
            returnButton.setText(R.string.timer_returnToExercise_msg);
        } else if (finishedExerciseId != -1) {
            returnButton.setText(R.string.timer_returnToFinishedExercise_msg);
        } else if (workoutId != -1) {
            returnButton.setText(R.string.timer_returnToTraining_msg);
        } else {
            returnButton.setVisibility(View.GONE);
        }

        progressBar.setProgress(0);
        // Hides the countdown text when the alarm has already passed or none was given (-1).
        if (alarmTime < System.currentTimeMillis())
            remainTimeView.setVisibility(View.GONE);

        setupListeners();

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.d(true); /* выводим кнопку назад */
            ab.b(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_custom_timer:
                startActivity(new Intent(this, CustomTimerActivity.class));
                return true;
            case R.id.menu_settings:
                Intent intent = new Intent(this, PreferencesActivity.class);
                // Opens the preferences directly on the rest-timer screen.
                intent.putExtra("pref_screen_name", "pref_restTimer");
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTimer();
    }
}
