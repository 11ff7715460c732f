/*
 * Shows a clock counting up from the signal time and, when an alarm time is given, a countdown
 * with a progress bar. onCreate applies display preferences, reads times and ids from the intent,
 * and builds updateTask, which refreshes the views and reposts itself every second on handler.
 * onResume starts that loop and onPause removes it, so it runs only while the screen is in front.
 * Tapping the root view closes the screen. The return button reopens DiariesActivity at the
 * relevant training or exercise.
 */
package com.torlaria.gymup.controller.train;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.DiariesActivity;
import com.torlaria.gymup.controller.MainApplication;
import com.torlaria.gymup.util.Prefs;

/**
 * Shows the chronometer and the countdown progress of the timer.
 * Can close itself after the signal.
 */
public class TimerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "gymup-" + TimerActivity.class.getSimpleName();

    private Handler handler;
    private Runnable updateTask;

    /**
     * When true, updateTask closes the screen a short while after the countdown reaches zero.
     */
    private boolean isCloseAfterSignal;

    private MainApplication app;

    private long trainingId;
    private long finishedExerciseId;
    private long activeExerciseId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_root:
                finish();
                break;
            case R.id.btn_return:
                Intent intent = new Intent(this, DiariesActivity.class);
                intent.putExtra("training_id", trainingId);
                // The active exercise takes precedence over the finished one; with neither, only
                // training_id is sent. FLAG_ACTIVITY_CLEAR_TOP brings back a DiariesActivity
                // already in the task instead of stacking a new one.
                if (activeExerciseId != -1) {
                    intent.putExtra("training_exercise_id", activeExerciseId);
                } else if (finishedExerciseId != -1) {
                    intent.putExtra("training_exercise_id", finishedExerciseId);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        app = (MainApplication) getApplication();

        isCloseAfterSignal = Prefs.getBoolean(this, app.preferences, "isCloseTimerAfterSignal", false);

        if (!Prefs.getBoolean(this, app.preferences, "allowAutoOrientation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Prefs.getBoolean(this, app.preferences, "dontDisableScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (Prefs.getBoolean(this, app.preferences, "dontBlockScreen", true)) {
            // Lets the timer show over the lock screen unless the preference turns this off; its
            // default is on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Both times are wall-clock milliseconds compared against System.currentTimeMillis, and -1
        // means absent.
        final long signalTime = getIntent().getLongExtra("signal_time", -1);
        final long alarmTime = getIntent().getLongExtra("alarm_time", -1);
        trainingId = getIntent().getLongExtra("training_id", -1);
        finishedExerciseId = getIntent().getLongExtra("finished_exercise_id", -1);
        activeExerciseId = getIntent().getLongExtra("active_exercise_id", -1);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final Chronometer chronometer = (Chronometer) findViewById(R.id.ch_leftTime);
        final TextView remainTime = (TextView) findViewById(R.id.tv_remainTime);
        Button returnButton = (Button) findViewById(R.id.btn_return);

        returnButton.setOnClickListener(this);
        findViewById(R.id.fl_root).setOnClickListener(this);

        // add button to return to actual exercise
        if (activeExerciseId != -1) {
            returnButton.setText(R.string.timer_returnToExercise_msg);
        } else if (finishedExerciseId != -1) {
            returnButton.setText(R.string.timer_returnToFinishedExercise_msg);
        } else if (trainingId != -1) {
            returnButton.setText(R.string.timer_returnToTraining_msg);
        } else {
            returnButton.setVisibility(View.GONE);
        }

        progressBar.setProgress(0);
        // Only a negative alarm time hides the countdown text. An alarm time of 0 leaves it
        // visible, but the update below skips it.
        if (alarmTime < 0) {
            remainTime.setVisibility(View.GONE);
        }

        updateTask = new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                // set clock
                chronometer.setBase(SystemClock.elapsedRealtime() - nowTime + signalTime);
                // set progressbar and remaining seconds
                if (alarmTime > 0) {
                    // Integer division truncates toward zero and the +1 rounds up: 4200 ms left
                    // gives 4 + 1 = 5. After the alarm, -500 ms still gives 0 + 1 = 1, and -1000
                    // ms gives 0.
                    long left = (alarmTime - nowTime) / 1000 + 1;
                    if (left <= 0) {
                        progressBar.setProgress(100);
                        remainTime.setText(R.string.timer_go_msg);
                        // left is -1 when the alarm is 2 to 3 seconds past: -2300 ms gives -2 + 1
                        // = -1.
                        if (left == -1 && isCloseAfterSignal) finish();
                    } else {
                        // Float division keeps the fraction. With the signal at 0 s, the alarm at
                        // 60 s and now at 15 s, the progress is 15 / 60 * 100 = 25.
                        long totalTime = (alarmTime - signalTime) / 1000;
                        long nowStopwatchTime = (nowTime - signalTime) / 1000;
                        int progress = (int)(((float) (nowStopwatchTime)) / totalTime * 100);

                        progressBar.setProgress(progress);
                        remainTime.setText(String.format(
                                getString(R.string.timer_leftTime_msg),
                                String.valueOf(left)));

                        // During the last ten seconds each tick pulses the bar, scaling it from 1
                        // to 1.3 about its centre over 300 ms.
                        if (left <= 10) {
                            ScaleAnimation anim =
                                    new ScaleAnimation(1, 1.3f, 1, 1.3f,
                                            Animation.RELATIVE_TO_SELF, (float) 0.5,
                                            Animation.RELATIVE_TO_SELF, (float) 0.5);
                            anim.setDuration(300);
                            progressBar.startAnimation(anim);
                        }
                    }
                }

                // Reposting each second keeps the loop going until onPause removes the callback.
                handler.postDelayed(this, 1000);
            }
        };
        handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the self-reposting task, so no updates run while the screen is not in front.
        handler.removeCallbacks(updateTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the task at once, so the views are refreshed without waiting a full second after
        // the screen returns.
        handler.post(updateTask);
    }
}
