/*
 * Shows a clock of time elapsed since a start moment and, when an alarm moment is set, a countdown
 * and progress bar toward it. onCreate reads the timestamps and the workout and exercise ids from
 * the intent extras, wires views and listeners, then draws once through handleTick. onResume,
 * onTick and a cancelled pull call handleTick again to redraw. When the setAuto extra is true,
 * each handleTick call takes the start and alarm times from ActiveWorkoutManager instead of the
 * extras. The return button rebuilds a back stack into the workout or exercise, and pulling the
 * layout away closes the screen.
 */
package com.torlaria.gymup.presentation.tools.timers.timing;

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

import androidx.appcompat.app.ActionBar;
import androidx.core.app.TaskStackBuilder;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity;
import com.torlaria.gymup.presentation.base.activity.My1Activity;
import com.torlaria.gymup.presentation.more.PreferencesActivity;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.torlaria.gymup.presentation.notebooks.training.WExerciseActivity;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutActivity;
import com.google.android.material.appbar.MaterialToolbar;

import ooo.oxo.library.widget.PullBackLayout;

/**
 * Используется при отчете таймера-секундомера.
 */
public class TimerActivity extends My1Activity {
    public static final String EXTRA_START_DATE_TIME = "signal_time";
    public static final String EXTRA_ALARM_DATE_TIME = "alarm_time";
    public static final String EXTRA_WORKOUT_ID = "workout_id";
    public static final String EXTRA_FINISHED_EXERCISE_ID = "finished_exercise_id";
    public static final String EXTRA_ACTIVE_EXERCISE_ID = "active_exercise_id";
    public static final String EXTRA_SET_AUTO = "setAuto";

    /**
     * Each id and timestamp is -1 when its extra is absent, and the checks below treat -1 as
     * "none".
     */
    private long mWorkoutId, mActiveExerciseId, mStartDT, mLastFinishedExerciseId, mAlarmDT;
    private boolean mIsCloseTimerAfterSignal, mSetAuto;
    private PullBackLayout mPblPuller;
    /**
     * While mIsPulling is true, handleTick returns at once, so the text stays frozen during a
     * drag.
     */
    private boolean mIsPulling = false, mBigCountdown = true;
    private ProgressBar mPbLeftIndicator;
    private TextView mTvPrimaryTime, mTvSecondaryTime;
    private Button mBtnReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // Both preferences are read only here, so a change made in the settings opened from this
        // screen applies after the activity is recreated.
        mIsCloseTimerAfterSignal = PrefManager.get().getBoolean("isCloseTimerAfterSignal", false);
        mStartDT = getIntent().getLongExtra(EXTRA_START_DATE_TIME, -1);
        mAlarmDT = getIntent().getLongExtra(EXTRA_ALARM_DATE_TIME, -1);
        mWorkoutId = getIntent().getLongExtra(EXTRA_WORKOUT_ID, -1);
        mLastFinishedExerciseId = getIntent().getLongExtra(EXTRA_FINISHED_EXERCISE_ID, -1);
        mActiveExerciseId = getIntent().getLongExtra(EXTRA_ACTIVE_EXERCISE_ID, -1);
        mSetAuto = getIntent().getBooleanExtra(EXTRA_SET_AUTO, false);

        mPblPuller = findViewById(R.id.pbl_puller);
        RelativeLayout rlBar = findViewById(R.id.rl_bar);
        mPbLeftIndicator = findViewById(R.id.pb_leftIndicator);
        mTvPrimaryTime = findViewById(R.id.tv_primaryTime);
        mTvSecondaryTime = findViewById(R.id.tv_secondaryTime);
        mBtnReturn = findViewById(R.id.btn_return);

        String tvTitle = null;
        mBigCountdown = PrefManager.get().getBoolean("bigCountdown", false);
        // The subtitle and button label pick the most specific target: the active exercise, then
        // the last finished one, then the workout. With none of them, the button is hidden.
        if (mActiveExerciseId != -1) {
            tvTitle = getString(R.string.timer_currentExercise_title);
            mBtnReturn.setText(R.string.timer_returnToExercise_msg);
        } else if (mLastFinishedExerciseId != -1) {
            tvTitle = getString(R.string.timer_lastExercise_title);
            mBtnReturn.setText(R.string.timer_returnToFinishedExercise_msg);
        } else if (mWorkoutId != -1) {
            tvTitle = getString(R.string.timer_currentWorkout_title);
            mBtnReturn.setText(R.string.timer_returnToTraining_msg);
        } else {
            mBtnReturn.setVisibility(View.GONE);
        }

        // The bar gets a random top margin between -30 and 30 dp each time the screen is created,
        // so it does not sit on the same pixels every time.
        if (PrefManager.get().getBoolean("preventOledDegradation", false)) {
            int offset = MyLib.dpToPx(this, MyLib.getRandomValueFromRange(-30, 30));
            ((ViewGroup.MarginLayoutParams) rlBar.getLayoutParams()).topMargin = offset;
        }

        setListeners();

        MaterialToolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The title says timing when the alarm moment is already past or absent (-1), and rest
            // timer otherwise. It is chosen once, at creation.
            ab.setTitle(
                    (mAlarmDT < System.currentTimeMillis()) ? R.string.title_timing : R.string.title_restTimer);
            ab.setSubtitle(tvTitle);
        }

        // Fills the fields immediately instead of waiting for the first onTick.
        handleTick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleTick();
    }

    @Override
    public void onTick() {
        super.onTick();
        handleTick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_settings) {
            startActivity(PreferencesActivity.getStartIntent(this, "pref_timer"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setListeners() {
        mBtnReturn.setOnClickListener(v -> {
            // The stack is MainActivity, then the workout, then optionally the exercise, so going
            // back from the exercise passes through the workout to the main screen.
            TaskStackBuilder builder = TaskStackBuilder.create(mApp);
            builder.addNextIntentWithParentStack(new Intent(mApp, MainActivity.class));
            builder.addNextIntentWithParentStack(WorkoutActivity.getStartIntent(this, mWorkoutId));
            if (mActiveExerciseId != -1) {
                Intent intent = new Intent(mApp, WExerciseActivity.class);
                intent.putExtra("exercise_id", mActiveExerciseId);
                builder.addNextIntentWithParentStack(intent);
            } else if (mLastFinishedExerciseId != -1) {
                Intent intent = new Intent(mApp, WExerciseActivity.class);
                intent.putExtra("exercise_id", mLastFinishedExerciseId);
                builder.addNextIntentWithParentStack(intent);
            }
            builder.startActivities();
            // Closes the timer so it does not remain underneath the rebuilt stack.
            finish();
        });

        mPblPuller.setCallback(new PullBackLayout.Callback() {
            @Override
            public void onPullStart() {
                mIsPulling = true;
            }

            @Override
            public void onPull(float progress) {
            }

            @Override
            public void onPullCancel() {
                mIsPulling = false;
                // Ticks were skipped during the pull, so the screen is redrawn at once when the
                // pull is cancelled.
                handleTick();
            }

            @Override
            public void onPullComplete() {
                supportFinishAfterTransition();
            }
        });

        mTvPrimaryTime.setOnClickListener(v -> {
            // A tap swaps which string the large field shows, either the countdown or the elapsed
            // clock.
            mBigCountdown = !mBigCountdown;
            handleTick();
        });
    }


    private void handleTick() {
        if (mIsPulling) return;

        String strTimeClock, strTimeCountdown;
        // In auto mode, the start is the active set's finish time. If there is no active set, the
        // previous mStartDT is kept, but the alarm time is always refreshed.
        if (mSetAuto) {
            Set set = ActiveWorkoutManager.INSTANCE.getActiveSet();
            if (set != null) {
                mStartDT = set.finishDateTime;
            }
            mAlarmDT = ActiveWorkoutManager.INSTANCE.getAlarmTime();
        }
        long currentTime = System.currentTimeMillis();
        strTimeClock = DateUtils.getSmartFormattedTimeByMillis(
                System.currentTimeMillis() - mStartDT);

        // Integer division truncates toward zero, and the +1 shifts the result. For example, 2500
        // ms left gives 3, 500 ms gives 1, and 500 ms past the alarm still gives 1. The value
        // reaches 0 only between 1000 and 1999 ms past the alarm, and -1 between 2000 and 2999 ms
        // past it.
        long countdownSec = (mAlarmDT - currentTime) / 1000 + 1;
        if (countdownSec <= 0) {
            // An alarm time of zero or less means no alarm, so the countdown string is empty and
            // the bar is emptied.
            if (mAlarmDT <= 0) {
                mPbLeftIndicator.setProgress(0);
                strTimeCountdown = "";
            } else {
                mPbLeftIndicator.setProgress(100);
                strTimeCountdown = getString(R.string.timer_timeIsOver_msg);
                // The screen closes only on a tick whose countdown is exactly -1, which is 2000 to
                // 2999 ms after the alarm, and only if the close-after-signal preference is on.
                if (countdownSec == -1 && mIsCloseTimerAfterSignal) finish();
            }
        } else {
            // Progress is the elapsed share of the whole duration in whole seconds. For example,
            // 30 s into a 90 s timer gives 33.
            long timerDurationSec = (mAlarmDT - mStartDT) / 1000;
            long timePassedSec = (currentTime - mStartDT) / 1000;
            mPbLeftIndicator.setProgress(
                    (int) (((float) timePassedSec / (float) timerDurationSec) * 100));
            strTimeCountdown = String.format("-%s", DateUtils.getSmartFormattedTime(countdownSec));

            // In the last ten seconds, each tick pulses the bar with a 300 ms scale-up of 30%
            // around its centre.
            if (countdownSec <= 10) {
                Animation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                mPbLeftIndicator.startAnimation(animation);
            }
        }

        // The big-countdown choice applies only when a countdown string exists. Otherwise the
        // clock always takes the primary field.
        if (mBigCountdown && !strTimeCountdown.equals("")) {
            mTvPrimaryTime.setText(strTimeCountdown);
            mTvSecondaryTime.setText(strTimeClock);
        } else {
            mTvPrimaryTime.setText(strTimeClock);
            mTvSecondaryTime.setText(strTimeCountdown);
        }
        // Primary text of up to five characters, such as "12:34", gets size 80, and longer text
        // gets 60.
        mTvPrimaryTime.setTextSize((mTvPrimaryTime.getText().toString().length() <= 5) ? 80 : 60);
    }
}
