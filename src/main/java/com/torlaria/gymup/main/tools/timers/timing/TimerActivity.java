/*
 * Shows how long ago a signal moment passed and, when an alarm moment is set, how long remains
 * until it, both as epoch milliseconds from intent extras. With setAuto, both moments are re-read
 * from the TrainingSession singleton on every refresh, taken from the last approach's finish time
 * and the session alarm. All figures come from the wall clock, so updateTime simply recomputes
 * everything on each base-class tick, on resume and after a pull ends. Tapping the primary text
 * swaps which figure is shown large. The return button rebuilds a back stack of main screen,
 * workout and exercise, then closes the timer.
 */
package com.torlaria.gymup.main.tools.timers.timing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.MainActivity;
import com.torlaria.gymup.main.more.PreferencesActivity;
import com.torlaria.gymup.main.notebooks.training.TrainingSession;
import com.torlaria.gymup.main.notebooks.training.WExerciseActivity;
import com.torlaria.gymup.main.notebooks.training.WorkoutActivity;

import activities.BaseToolbarActivity;

import workouts.ExerciseApproach;

import utils.TimeUtils;
import utils.ViewUtils;

import ooo.oxo.library.widget.PullBackLayout;

import core.Prefs;

/**
 * Показываем индикацию того, сколько еще осталось до конца времени таймера.
 */
public class TimerActivity extends BaseToolbarActivity {

    // argument data
    private long signalTime, alarmTime;
    /**
     * Every id defaults to -1 when the extra is missing, and -1 means not given throughout this
     * class.
     */
    private long workoutId;
    private long finishedExerciseId;
    private long activeExerciseId;
    private boolean closeAfterSignal;// закрыть таймер после того как время таймера выйдет
    /**
     * When true, signalTime and alarmTime are refreshed from the training session on every
     * updateTime instead of staying fixed from the intent.
     */
    private boolean setAuto = false;
    // layout
    private PullBackLayout pullBackLayout;
    private TextView primaryTimeView, secondaryTimeView;
    private ProgressBar progressBar;
    private Button returnButton;
    private boolean pulling = false;
    /**
     * The initial true is always replaced in onCreate by the bigCountdown preference, which
     * defaults to false.
     */
    private boolean bigCountdown = true;

    private void updateTime() {
        if (pulling)
            return;
        String elapsedTime, leftTime;
        if (setAuto) {
            ExerciseApproach approach =
                    TrainingSession.getInstance().getLastApproach();
            // With no last approach, the previous signalTime is kept.
            if (approach != null)
                signalTime = approach.finishTime;
            alarmTime = TrainingSession.getInstance().getAlarmTime();
        }
        // показываем сколько прошло
        long currentTime = System.currentTimeMillis();
        elapsedTime = TimeUtils.formatMillis(System.currentTimeMillis() - signalTime);
        // The integer division truncates toward zero and then adds 1. For example, 9,500 ms left
        // gives 9 + 1 = 10, and 500 ms past the alarm gives 0 + 1 = 1, so the over-time state
        // starts only once at least 1,000 ms have passed.
        long leftTimeInSec = (alarmTime - currentTime) / 1000 + 1;
        if (leftTimeInSec <= 0) {
            // Covers the -1 default when no alarm was passed; leftTime is then empty, which makes
            // the display fall back to elapsed time.
            if (alarmTime <= 0) {// время таймера не задано
                progressBar.setProgress(0);
                leftTime = "";
            } else {
                progressBar.setProgress(100);
                leftTime = getString(R.string.timer_timeIsOver_msg);
                // leftTimeInSec is -1 only while 2,000 to 2,999 ms have passed since the alarm, so
                // the auto-close takes effect only if an update happens in that second.
                if (leftTimeInSec == -1 && closeAfterSignal)
                    finish();
            }
        } else {
            // Progress is the elapsed share of the whole signal-to-alarm span. For example, a 90 s
            // span with 45 s elapsed gives 50.
            long totalTimerSec = (alarmTime - signalTime) / 1000;
            long elapsedTimeSec = (currentTime - signalTime) / 1000;
            progressBar.setProgress((int) ((float) elapsedTimeSec / (float) totalTimerSec * 100f));
            leftTime = String.format("-%s", TimeUtils.formatSeconds(leftTimeInSec));
            // Pulses on every refresh in the last ten seconds; unlike the stopwatch screen, there
            // is no running-state check here.
            if (leftTimeInSec <= 10) {
                Animation anim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(300);
                progressBar.startAnimation(anim);
            }
        }

        String result;
        // The countdown takes the large slot only when it is preferred and exists; otherwise the
        // elapsed time does. The secondary view below always gets the other value, which may be
        // empty.
        if (bigCountdown && !leftTime.equals(""))
            result = leftTime;
        else
            result = elapsedTime;
        primaryTimeView.setText(result);
        // Up to five characters use size 80; longer strings use 60.
        if (result.length() <= 5)
            primaryTimeView.setTextSize(80);
        else
            primaryTimeView.setTextSize(60);

        if (bigCountdown && !leftTime.equals(""))
            result = elapsedTime;
        else
            result = leftTime;
        secondaryTimeView.setText(result);
    }

    // ------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------

    private void onReturnClick(View view) {
        // Intents are added in order: main screen, the workout, then optionally one exercise. An
        // active exercise takes priority over the finished one, and with neither set the stack
        // ends at the workout.
        TaskStackBuilder builder = TaskStackBuilder.l(context);
        // главный экран
        builder.d(new Intent(context, MainActivity.class));
        // тренировку
        builder.d(WorkoutActivity.createIntent(this, workoutId));

        // последнее либо текущее упражнение если задано, иначе не идем дальше тренировки
        if (activeExerciseId != -1) {
            Intent intent = new Intent(context, WExerciseActivity.class);
            intent.putExtra("exercise_id", activeExerciseId);
            builder.d(intent);
        } else if (finishedExerciseId != -1) {
            Intent intent = new Intent(context, WExerciseActivity.class);
            intent.putExtra("exercise_id", finishedExerciseId);
            builder.d(intent);
        }

        builder.o();
        finish();
    }

    private void onSwitchClick(View view) {
        bigCountdown = !bigCountdown;
        updateTime();
    }

    private void setListeners() {
        returnButton.setOnClickListener(this::onReturnClick);
        pullBackLayout.setCallback(new PullBackLayout.Callback() {

            @Override
            public void onPull(float val) {
                // pass
            }

            @Override
            public void b() {
                // Redraws at once after the pull is released, because updates were skipped while
                // pulling was true.
                pulling = false;
                updateTime();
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
        // Tapping the large figure toggles bigCountdown for this screen only; the preference is
        // not changed.
        primaryTimeView.setOnClickListener(this::onSwitchClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // Read on every creation, so changing it in the settings screen opened from the menu takes
        // effect the next time the timer opens.
        closeAfterSignal = Prefs.getInstance().getBoolean("isCloseTimerAfterSignal", false);
        signalTime = getIntent().getLongExtra("signal_time", -1);
        alarmTime = getIntent().getLongExtra("alarm_time", -1);
        workoutId = getIntent().getLongExtra("workout_id", -1);
        finishedExerciseId = getIntent().getLongExtra("finished_exercise_id", -1);
        activeExerciseId = getIntent().getLongExtra("active_exercise_id", -1);
        setAuto = getIntent().getBooleanExtra("setAuto", false);

        pullBackLayout = findViewById(R.id.pbl_puller);
        RelativeLayout rlBar = findViewById(R.id.rl_bar);// шапка с прогрессом и др.
        progressBar = findViewById(R.id.pb_leftIndicator);
        primaryTimeView = findViewById(R.id.tv_primaryTime);
        secondaryTimeView = findViewById(R.id.tv_secondaryTime);
        returnButton = findViewById(R.id.btn_return);

        String title = null;
        bigCountdown = Prefs.getInstance().getBoolean("bigCountdown", false);

        // Priority is active exercise, then finished exercise, then workout. With none set, the
        // return button is hidden and the subtitle stays null.
        if (activeExerciseId != -1) {// если нажали на текущее упражнение
            title = getString(R.string.timer_currentExercise_title);
            returnButton.setText(R.string.timer_returnToExercise_msg);
        } else if (finishedExerciseId != -1) {// если нажали на последнее упражнение
            title = getString(R.string.timer_lastExercise_title);
            returnButton.setText(R.string.timer_returnToFinishedExercise_msg);
        } else if (workoutId != -1) {// если нажали на заголовок тренировки
            title = getString(R.string.timer_currentWorkout_title);
            returnButton.setText(R.string.timer_returnToTraining_msg);
        } else {
            returnButton.setVisibility(View.GONE);
        }

        // если в настройках указано, то случайно смещаем верхнюю панель, чтобы предотвратить выгорание OLED экрана
        if (Prefs.getInstance().getBoolean("preventOledDegradation", false)) {
            int horzMargin = ViewUtils.randomInt(-30, 30);
            int topMargin = ViewUtils.dpToPx(this, horzMargin);
            ((ViewGroup.MarginLayoutParams) rlBar.getLayoutParams()).topMargin = topMargin;
        }

        setListeners();

        setSupportActionBar(findViewById(R.id.toolbar2));
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.r(true);
            int resId;
            // An alarm already in the past, including the -1 default, gets the timing title; a
            // future alarm gets the rest-timer title. The title is fixed at creation and not
            // updated when the alarm passes.
            if (alarmTime < System.currentTimeMillis())
                resId = R.string.title_timing;
            else
                resId = R.string.title_restTimer;
            ab.w(resId);
            ab.v(title);
        }

        // Called last so every view used by updateTime is already bound.
        updateTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_settings) {
            startActivity(PreferencesActivity.createIntent(this, "pref_timer"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeTick() {
        super.onTimeTick();
        // No countdown state is stored, so each tick and each resume recompute the display from
        // System.currentTimeMillis; time spent in the background is reflected correctly.
        updateTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTime();
    }

}
