/*
 * Adds a timers section to activities: a strip with elapsed time since the workout started, since
 * the last finished exercise and since the last set, plus a countdown for the rest timer.
 * updateTimersSection runs on create, resume and every onTick. It reads all state from
 * ActiveWorkoutManager and inflates the views lazily, only once a workout is actually in progress.
 * The static sAlarmType is shared by all instances and decides whether the countdown and its stop
 * or resume button appear in the set row, the exercise row or neither. The row click handlers open
 * TimerActivity with extras built from the same state, and the countdown buttons pause or release
 * the alarm and redraw at once.
 */
package com.torlaria.gymup.presentation.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.torlaria.gymup.presentation.tools.timers.timing.TimerActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * Activities which have timers section.
 */
public abstract class My3Activity extends My2Activity implements NavigationView.OnNavigationItemSelectedListener {
    public final static int TIMER_TYPE_BETWEEN_SETS = 1;         // таймер типа "между подходами"
    public final static int TIMER_TYPE_BETWEEN_EXERCISES = 2;   // таймер типа "между упражнениями"
    /**
     * Static, so every screen shows the same timer type; -1 matches neither constant, so no
     * countdown row or button is shown.
     */
    public static int sAlarmType = -1;// показывает тип текущего таймера

    /**
     * Set by the close button and not saved in instance state, so a recreated activity shows the
     * section again.
     */
    protected boolean mIsHideTimers = false;  // hide timers section on this screen

    // Timers section
    private Chronometer mChFromFinLastSet; // с завершения последнего выполненного подхода
    private Chronometer mChFromStartTraining; // с момента начала тренировки
    private Chronometer mChFromFinLasExercise; // с момента завершения последнего выполненного упражнения

    private TextView mTvLeftTimeAfterSet; // время до окончания таймера после добавления подхода (-1:28)
    private TextView mTvLeftTimeAfterExercise; // время до окончания таймера после упражнения (-1:28)

    private ImageButton mIbStartCountdownAfterSet; // "Возобновить" после добавления подхода
    private ImageButton mIbStartCountdownAfterExercise; // "вособновить" после упражнения

    private ImageButton mIbStopCountdownAfterSet; // "Отменить" после добавления подхода
    private ImageButton mIbStopCountdownAfterExercise; // "отменить" после упражнения

    /**
     * Also marks whether the section has been inflated; initViewsIfNecessary returns early once
     * this is non-null.
     */
    private ImageButton mIbClose;

    private View mViDivider0;
    private View mViDivider1;
    private View mViDivider2;
    private View mViDivider3;
    private View mViDivider4;

    private FrameLayout mFlTimersContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain this container, because updateTimersSection dereferences it on
        // every path, including the hidden one.
        mFlTimersContainer = findViewById(R.id.fl_timersContainer);
        updateTimersSection();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateTimersSection();
    }

    @Override
    public void onTick() {
        super.onTick();
        updateTimersSection();
    }

    private void initViewsIfNecessary() {
        if (mIbClose != null) return;

        // настраиваем элементы представления для управления таймерами
        View timersSection = LayoutInflater.from(this).inflate(R.layout.partial_timers_section, mFlTimersContainer);

        mChFromFinLastSet = timersSection.findViewById(R.id.ch_fromAddingLastSet);
        mChFromStartTraining = timersSection.findViewById(R.id.ch_fromStartTraining);
        mChFromFinLasExercise = timersSection.findViewById(R.id.ch_fromFinLastExercise);
        mTvLeftTimeAfterSet = timersSection.findViewById(R.id.tv_leftTimeAfterSet);
        mTvLeftTimeAfterExercise = timersSection.findViewById(R.id.tv_leftTimeAfterExercise);
        mIbStartCountdownAfterSet = timersSection.findViewById(R.id.ib_startCountdownAfterSet);
        mIbStartCountdownAfterExercise = timersSection.findViewById(R.id.ib_startContdownAfterExercise);
        mIbStopCountdownAfterSet = timersSection.findViewById(R.id.ib_stopCountdownAfterSet);
        mIbStopCountdownAfterExercise= timersSection.findViewById(R.id.ib_stopContdownAfterExercise);

        mViDivider0 = timersSection.findViewById(R.id.vi_divider0);
        mViDivider1 = timersSection.findViewById(R.id.vi_divider1);
        mViDivider2 = timersSection.findViewById(R.id.vi_divider2);
        mViDivider3 = timersSection.findViewById(R.id.vi_divider3);
        mViDivider4 = timersSection.findViewById(R.id.vi_divider4);

        mIbClose = timersSection.findViewById(R.id.ib_close);

        mIbClose.setOnClickListener(v -> {
            mIsHideTimers = true;
            updateTimersSection();
        });

        (timersSection.findViewById(R.id.ll_fromFinLastExerciseSection)).setOnClickListener(v -> {
            // Clicking the exercise row with no finished exercise only shows a hint; otherwise it
            // opens the timer counted from that exercise's finish time.
            WExercise lastFinishedExercise = ActiveWorkoutManager.INSTANCE.getLastFinishedExercise();
            if (lastFinishedExercise  == null) {
                Toast.makeText(this, R.string.timer_fromFinLastWorkoutTimerHint_msg, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, TimerActivity.class);
                intent.putExtra("signal_time", lastFinishedExercise.finishDateTime);
                // The alarm time is passed only when the running countdown belongs to this row, so
                // the other row never opens the timer with a foreign alarm.
                if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                    intent.putExtra("alarm_time", ActiveWorkoutManager.INSTANCE.getAlarmTime());
                }
                intent.putExtra("workout_id", lastFinishedExercise.ownerId);
                intent.putExtra("finished_exercise_id", lastFinishedExercise.id);
                startActivity(intent);
            }
        });
        (timersSection.findViewById(R.id.ll_fromAddingLastSetSection)).setOnClickListener(v -> {
            // The active set stands in for the last finished set; its finish time is what the row
            // counts from.
            Set lastFinishedSet = ActiveWorkoutManager.INSTANCE.getActiveSet();
            if (lastFinishedSet == null) {
                Toast.makeText(this, R.string.timer_lastSet_msg, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, TimerActivity.class);
                intent.putExtra("signal_time", lastFinishedSet.finishDateTime);
                if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                    intent.putExtra("alarm_time", ActiveWorkoutManager.INSTANCE.getAlarmTime());
                }
                intent.putExtra("workout_id", lastFinishedSet.getOwner().ownerId);
                intent.putExtra("setAuto", true);
                // For a root exercise the set's own wExerciseId is sent; otherwise the owner's
                // parentId, i.e. the enclosing exercise.
                intent.putExtra("active_exercise_id",
                        lastFinishedSet.getOwner().isRoot()
                                ? lastFinishedSet.wExerciseId
                                : lastFinishedSet.getOwner().parentId);
                startActivity(intent);
            }
        });
        // Clicking the workout chronometer opens the timer counted from the workout's start time,
        // or shows a hint when no workout is active.
        mChFromStartTraining.setOnClickListener(v -> {
            Workout activeWorkout = ActiveWorkoutManager.INSTANCE.getActiveWorkout();
            if (activeWorkout == null) {
                Toast.makeText(this, R.string.timer_fromStartTrainingTimerHint_msg, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, TimerActivity.class);
                intent.putExtra("signal_time", activeWorkout.startDateTime);
                intent.putExtra("workout_id", activeWorkout._id);
                startActivity(intent);
            }
        });
        // Both start buttons release the alarm and both stop buttons pause it; each redraws right
        // away instead of waiting for the next tick.
        mIbStartCountdownAfterSet.setOnClickListener(v -> {
            ActiveWorkoutManager.INSTANCE.releaseAlarm();
            updateTimersSection();
        });
        mIbStartCountdownAfterExercise.setOnClickListener(v -> {
            ActiveWorkoutManager.INSTANCE.releaseAlarm();
            updateTimersSection();
        });
        mIbStopCountdownAfterSet.setOnClickListener(v -> {
            ActiveWorkoutManager.INSTANCE.pauseAlarm();
            updateTimersSection();
        });
        mIbStopCountdownAfterExercise.setOnClickListener(v -> {
            ActiveWorkoutManager.INSTANCE.pauseAlarm();
            updateTimersSection();
        });
    }

    /**
     * Обновляет секцию таймеров на экране и её состояние.
     * Вызывается в onCreate, onResume и onTick.
     */
    private void updateTimersSection() {
        // The section stays hidden without an active workout, with one not in progress, or after
        // the user closed it; views are not inflated in that case.
        if (ActiveWorkoutManager.INSTANCE.getActiveWorkout() == null
                || ActiveWorkoutManager.INSTANCE.getActiveWorkout().getState() != Workout.WorkoutState.WORKOUT_IN_PROCESS
                || mIsHideTimers) {
            mFlTimersContainer.setVisibility(View.GONE);
            return;
        }
        initViewsIfNecessary();

        mFlTimersContainer.setVisibility(View.VISIBLE);

        // One elapsedRealtime reading is used as the base for all three chronometers, so they
        // agree within this pass.
        long sigTime = SystemClock.elapsedRealtime();
        int secondaryColor = getResources().getColor(R.color.gray_op47);
        mViDivider0.setBackgroundColor(secondaryColor);
        mViDivider1.setBackgroundColor(secondaryColor);
        mViDivider2.setBackgroundColor(secondaryColor);
        mViDivider3.setBackgroundColor(secondaryColor);
        mViDivider4.setBackgroundColor(secondaryColor);

        Workout activeWorkout = ActiveWorkoutManager.INSTANCE.getActiveWorkout();
        // Setting the base to now minus the duration makes the chronometer display that duration;
        // e.g. 600000 ms of workout shows 10:00.
        if (activeWorkout != null && activeWorkout.isCurrentDurationAcceptable()) {
            mChFromStartTraining.setBase(sigTime - activeWorkout.getCurrentDuration());
            mChFromStartTraining.setTextColor(color_textColorPrimary);
        } else {
            // A base of now shows zero, and gray text marks the value as inactive.
            mChFromStartTraining.setBase(SystemClock.elapsedRealtime());
            mChFromStartTraining.setTextColor(ContextCompat.getColor(this, R.color.gray));
        }

        WExercise lastFinishedExercise = ActiveWorkoutManager.INSTANCE.getLastFinishedExercise();
        if (lastFinishedExercise != null) {
            // The wall-clock gap since the finish is converted into an elapsedRealtime base; e.g.
            // a finish 90000 ms ago shows 01:30.
            long passedTime = System.currentTimeMillis() - lastFinishedExercise.finishDateTime;
            mChFromFinLasExercise.setBase(sigTime - passedTime);
            mChFromFinLasExercise.setTextColor(color_textColorPrimary);
            mTvLeftTimeAfterExercise.setTextColor(color_textColorSecondary);
        } else {
            mChFromFinLasExercise.setBase(SystemClock.elapsedRealtime());
            mChFromFinLasExercise.setTextColor(ContextCompat.getColor(this, R.color.gray));
            mTvLeftTimeAfterExercise.setTextColor(ContextCompat.getColor(this, R.color.gray));

        }
        Set lastFinishedSet = ActiveWorkoutManager.INSTANCE.getActiveSet();
        if (lastFinishedSet != null) {
            long passedTime = System.currentTimeMillis() - lastFinishedSet.finishDateTime;
            mChFromFinLastSet.setBase(sigTime - passedTime);
            mChFromFinLastSet.setTextColor(color_textColorPrimary);
            mTvLeftTimeAfterSet.setTextColor(color_textColorSecondary);
        } else {
            mChFromFinLastSet.setBase(SystemClock.elapsedRealtime());
            mChFromFinLastSet.setTextColor(ContextCompat.getColor(this, R.color.gray));
            mTvLeftTimeAfterSet.setTextColor(ContextCompat.getColor(this, R.color.gray));
        }

        // Every countdown widget is hidden first; the branches below show only the ones for the
        // current sAlarmType and alarm state.
        mTvLeftTimeAfterSet.setVisibility(View.GONE);
        mTvLeftTimeAfterExercise.setVisibility(View.GONE);
        mIbStartCountdownAfterSet.setVisibility(View.GONE);
        mIbStopCountdownAfterSet.setVisibility(View.GONE);
        mIbStartCountdownAfterExercise.setVisibility(View.GONE);
        mIbStopCountdownAfterExercise.setVisibility(View.GONE);

        // Milliseconds become whole seconds rounded up by one; e.g. 9500 ms gives 9 + 1 = 10, 0 ms
        // gives 1, and only values of -1000 ms or less give 0 or below.
        long leftTime = ActiveWorkoutManager.INSTANCE.getLeftTime() / 1000 + 1;
        // An expired countdown resets colors and leaves all countdown widgets hidden.
        if (leftTime <= 0) {
            setTimersSectionState(false);
        } else if (ActiveWorkoutManager.INSTANCE.isUserExpectingSignal()) {
            // In the last 10 seconds the strip turns red, all text and dividers turn white, and
            // the stop button pulses.
            if (leftTime <= 10) {
                mFlTimersContainer.setBackgroundColor(getResources().getColor(R.color.red_pastel));
                mChFromStartTraining.setTextColor(Color.WHITE);
                mChFromFinLasExercise.setTextColor(Color.WHITE);
                mChFromFinLastSet.setTextColor(Color.WHITE);
                mTvLeftTimeAfterExercise.setTextColor(Color.WHITE);
                mTvLeftTimeAfterSet.setTextColor(Color.WHITE);
                mViDivider0.setBackgroundColor(Color.WHITE);
                mViDivider1.setBackgroundColor(Color.WHITE);
                mViDivider2.setBackgroundColor(Color.WHITE);
                mViDivider3.setBackgroundColor(Color.WHITE);
                mViDivider4.setBackgroundColor(Color.WHITE);
                setTimersSectionState(true);
            } else {
                setTimersSectionState(false);
            }
            // The countdown text is prefixed with a minus and shown only in the row that matches
            // sAlarmType, together with its stop button.
            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                mTvLeftTimeAfterExercise.setText(String.format("-%s", DateUtils.getSmartFormattedTime(leftTime)));
                mTvLeftTimeAfterExercise.setVisibility(View.VISIBLE);
                mIbStopCountdownAfterExercise.setVisibility(View.VISIBLE);
            }
            if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                mTvLeftTimeAfterSet.setText(String.format("-%s", DateUtils.getSmartFormattedTime(leftTime)));
                mTvLeftTimeAfterSet.setVisibility(View.VISIBLE);
                mIbStopCountdownAfterSet.setVisibility(View.VISIBLE);
            }
        } else {
            // With time left but no signal expected, the row shows the canceled message and the
            // start button so the user can resume.
            setTimersSectionState(false);
            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                mTvLeftTimeAfterExercise.setText(R.string.timer_canceled_msg);
                mTvLeftTimeAfterExercise.setVisibility(View.VISIBLE);
                mIbStartCountdownAfterExercise.setVisibility(View.VISIBLE);
            }
            if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                mTvLeftTimeAfterSet.setText(R.string.timer_canceled_msg);
                mTvLeftTimeAfterSet.setVisibility(View.VISIBLE);
                mIbStartCountdownAfterSet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Если задействован таймер (между подходами или упражнениями), то на момент срабатывания таймера
     * его кнопки окрашиваются в белый, а кнопка остановки выделяется анимацией (scale 1.5)
     *
     * @param isTwinkle Нужно ли анимировать сейчас
     */
    private void setTimersSectionState(boolean isTwinkle) {
        // Each call with true starts a new 300 ms scale to 1.5 around the button's centre, so
        // repeated calls make the stop button pulse.
        if (isTwinkle) {
            ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(300);
            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                mIbStartCountdownAfterExercise.setColorFilter(Color.WHITE);
                mIbStopCountdownAfterExercise.setColorFilter(Color.WHITE);
                mIbStopCountdownAfterExercise.startAnimation(sa);
            } else if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                mIbStartCountdownAfterSet.setColorFilter(Color.WHITE);
                mIbStopCountdownAfterSet.setColorFilter(Color.WHITE);
                mIbStopCountdownAfterSet.startAnimation(sa);
            }
            // у общего крестика должно быть всегда одинаковое состояние
            mIbClose.setColorFilter(Color.WHITE);
        } else {
            // A transparent background undoes the red set during the last seconds.
            mFlTimersContainer.setBackgroundColor(0x00000000);
            if (sAlarmType == TIMER_TYPE_BETWEEN_EXERCISES) {
                mIbStartCountdownAfterExercise.setColorFilter(color_textColorPrimary);
                mIbStopCountdownAfterExercise.setColorFilter(color_textColorPrimary);
            } else if (sAlarmType == TIMER_TYPE_BETWEEN_SETS) {
                mIbStartCountdownAfterSet.setColorFilter(color_textColorPrimary);
                mIbStopCountdownAfterSet.setColorFilter(color_textColorPrimary);
            }
            // у общего крестика должно быть всегда одинаковое состояние
            mIbClose.setColorFilter(color_textColorPrimary);
        }
    }

}
