/*
 * Counts whole seconds on a Handler through three states. start works only from stopped, pause
 * only from started, resume only from paused, and stop runs in any state. Each transition goes
 * through setState, which calls onStateChanged. While the state is started, a self-reposting
 * runnable increments mGoneSeconds and calls onTick every second. The delay and timer settings
 * never change the counting. They only shift the derived values: the result subtracts the delay,
 * the time left adds the delay to the timer length, and the percent compares the result with the
 * timer length.
 */
package com.torlaria.gymup.data.legacy.tools.timers.stopwatch;

import android.os.Handler;

public class Stopwatch {
    public static final int STATE_STOPPED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 3;

    private int mDelaySeconds = 0;
    private int mTimerSeconds = 0;
    private int mState = STATE_STOPPED;

    private long mGoneSeconds = 0;

    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_STARTED) {
                return;
            }
            // Reposts before counting, so the next tick is already queued when the listener runs;
            // pause and stop remove it.
            mHandler.postDelayed(this, 1000);
            mGoneSeconds++;
            mOnChangeListener.onTick();
        }
    };

    private final OnChangeListener mOnChangeListener;

    public Stopwatch(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    public int getDelaySeconds() {
        return mDelaySeconds;
    }

    public int getTimerSeconds() {
        return mTimerSeconds;
    }

    public long getResultSeconds() {
        // Negative while the elapsed count is still inside the delay: for example, 3 seconds gone
        // with a delay of 5 gives -2.
        return mGoneSeconds - mDelaySeconds;
    }

    public long getLeftSeconds() {
        // Example: timer 60, delay 5 and 20 seconds gone give 40 left, and the result is 15.
        return mTimerSeconds + mDelaySeconds - mGoneSeconds;
    }


    public void setDelaySeconds(int delaySeconds) {
        this.mDelaySeconds = delaySeconds;
    }

    public void setTimerSeconds(int timerSeconds) {
        this.mTimerSeconds = timerSeconds;
    }

    /**
     * Example: timer 60 and result 15 give 0.25, which is 25; timer 0 gives 0 and a result of at
     * least 60 gives 100. A negative result during the delay, such as -2, gives (int)(-3.33),
     * which is -3.
     */
    public int getPercent() {
        if (mTimerSeconds == 0) {
            return 0;
        } else if (getResultSeconds() >= mTimerSeconds) {
            return 100;
        }
        float fraction = (float) getResultSeconds() / (float) mTimerSeconds;
        return (int) (fraction * 100);
    }

    public void start() {
        if (mState != STATE_STOPPED) {
            return;
        }
        setState(STATE_STARTED);
        mHandler.postDelayed(mRunnable, 1000);
    }

    public void pause() {
        if (mState != STATE_STARTED) {
            return;
        }
        setState(STATE_PAUSED);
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
        // Clears the count even when the stopwatch is already stopped, so after stop the result is
        // always minus the delay.
        mGoneSeconds = 0;
        if (mState == STATE_STOPPED) {
            return; // already stopped
        }
        setState(STATE_STOPPED);
        mHandler.removeCallbacks(mRunnable);
    }

    private void setState(int stateStarted) {
        this.mState = stateStarted;
        mOnChangeListener.onStateChanged();
    }

    public int getState() {
        return mState;
    }

    public interface OnChangeListener {
        void onTick();
        void onStateChanged();
    }
}
