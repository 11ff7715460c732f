/*
 * Counts whole seconds on an Android Handler, adding one second per tick while started and
 * reporting each tick and each state change to a listener. The state machine runs start (only from
 * stopped), pause (only from started), resume (only from paused) and stop (from any state). The
 * count includes an initial delay: result seconds are the count minus the delay, and the seconds
 * left to overrun are the timer plus the delay minus the count. For example, with delay 5, timer
 * 60 and 35 ticks, the result is 30, 30 are left, and the percent is 50.
 */
package com.torlaria.gymup.timer.model.stopwatch;

import android.os.Handler;

public class Stopwatch {
    public static final int STATE_STOPPED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 3;

    private int mDelaySeconds = 0; // задержка в секундах
    private int mTimerSeconds = 0; // продолжительность таймера превышения в секундах
    private int mState = STATE_STOPPED; // состояние секундомера
    private long mGoneSeconds = 0; // прошедшее время с начала таймера

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the stopwatch
     * must be created on a thread that has one, and ticks run on that thread.
     */
    private final Handler mHandler = new Handler();
    private final OnChangeListener mOnChangeListener;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A run already posted before a pause or stop is ignored here, so no tick follows a
            // state change.
            if (mState != STATE_STARTED) {
                return;
            }
            // The run reposts itself before counting, which keeps the one-second chain going until
            // removeCallbacks or a state change breaks it.
            mHandler.postDelayed(this, 1000);
            mGoneSeconds++;
            mOnChangeListener.onTick();
        }
    };

    public interface OnChangeListener{
        void onTick();

        void onStateChanged();
    }

    public Stopwatch(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    public int getDelaySeconds() {
        return mDelaySeconds;
    }

    public int getTimerSeconds() {
        return mTimerSeconds;
    }

    /**
     * Количество прошедших секунд (не условных) с начала секундомера
     */
    public long getResultSeconds() { return mGoneSeconds - mDelaySeconds; }

    /**
     * Количество оставшихся секунд (не условных) до превышения
     */
    public long getLeftSeconds() { return mTimerSeconds + mDelaySeconds - mGoneSeconds; }

    public void setDelaySeconds(int delaySeconds) {
        mDelaySeconds = delaySeconds;
    }

    public void setTimerSeconds(int timerSeconds) {
        mTimerSeconds = timerSeconds;
    }

    /**
     * A zero timer gives 0 instead of dividing by zero, and any result at or past the timer is
     * capped at 100; a result still inside the delay is negative and gives a negative percent.
     */
    public int getPercent() {
        if (mTimerSeconds == 0) {
            return 0;
        } else if (getResultSeconds() >= mTimerSeconds) {
            return 100;
        } else {
            return (int)((float)getResultSeconds() / (float) mTimerSeconds * 100);
        }
    }

    public void start() {
        if (mState != STATE_STOPPED) {
            return;
        }
        setState(STATE_STARTED);
        // The first tick comes a full second after start, so the count is 0 during that first
        // second.
        mHandler.postDelayed(mRunnable, 1000);
    }

    public void pause() {
        if (mState != STATE_STARTED) {
            return;
        }
        setState(STATE_PAUSED);
        // The count is kept, but resume posts a fresh one-second delay, so any part of a second
        // that ran before the pause is not counted.
        mHandler.removeCallbacks(mRunnable);
    }

    public void resume() {
        if (mState != STATE_PAUSED) {
            return;
        }
        setState(STATE_STARTED);
        mHandler.postDelayed(mRunnable, 1000);
    }

    public void stop() {
        // The count is reset even when already stopped, but the listener is told only if the state
        // actually changes.
        mGoneSeconds = 0;
        if (mState == STATE_STOPPED) {
            return;
        }
        setState(STATE_STOPPED);
        mHandler.removeCallbacks(mRunnable);
    }

    private void setState(int state) {
        mState = state;
        mOnChangeListener.onStateChanged();
    }

    public int getState() {
        return mState;
    }
}
