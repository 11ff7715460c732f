/*
 * Runs an interval workout timer: the constructor builds the interval sequence from the settings,
 * and a Handler reposts a runnable every second while not paused. Each tick adds a second to the
 * current interval. When it expires, the listener gets onIntervalFinished, the index moves on and
 * the next interval is marked active, then onTick(true) follows; otherwise only onTick(false) is
 * sent. start and pause share the mPaused flag and the handler.
 */
package com.torlaria.gymup.timer.model.interval;

import android.os.Handler;

import com.torlaria.gymup.timer.ui.interval.IntervalTimerSettings;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class IntervalTimer {
    private final List<Interval> mIntervals = new ArrayList<>();
    private boolean mPaused = false;
    private int mCurrentIntervalNum = 0;
    private final IntervalTimerSettings mIntervalTimerSettings;
    private final OnChangeListener mOnChangeListener;
    /**
     * Created with no arguments, so it is bound to the Looper of the thread that constructs the
     * timer, and ticks and listener calls run there.
     */
    private final Handler mHandler = new Handler();


    public IntervalTimer(IntervalTimerSettings s, OnChangeListener onChangeListener) {
        mIntervalTimerSettings = s;
        mOnChangeListener = onChangeListener;
        createIntervals();
    }

    public void start() {
        mPaused = false;

        Interval intervalByType = getCurrentInterval();
        if (intervalByType != null) {
            intervalByType.active = true;
        }

        // The first tick comes one second after start, not at once.
        mHandler.postDelayed(mRunnable, 1000);
    }

    private final Runnable mRunnable = new Runnable() {
        public void run() {
            // Once paused, the chain ends here because no further post is made.
            if (mPaused)
                return;

            onTick();

            mHandler.postDelayed(this, 1000);
        }
    };

    private void onTick() {
        // Past the last interval the runnable keeps reposting, but ticks change nothing.
        if (mCurrentIntervalNum >= mIntervals.size())
            return;

        Interval currentInterval = mIntervals.get(mCurrentIntervalNum);
        currentInterval.addSecond();
        if (currentInterval.isExpired()) { // finished interval, start next
            mOnChangeListener.onIntervalFinished(currentInterval);

            // When the index passes the end, getCurrentInterval starts returning null, which marks
            // the timer finished.
            mCurrentIntervalNum += 1;
            currentInterval.active = false;

            if (mCurrentIntervalNum < mIntervals.size())
                mIntervals.get(mCurrentIntervalNum).active = true;

            mOnChangeListener.onTick(true);
        }
        else {
            mOnChangeListener.onTick(false);
        }
    }

    public void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mRunnable);
    }

    private void createIntervals() {
        mIntervals.clear();
        if (mIntervalTimerSettings.preparation > 0) {
            Interval interval = new Interval(Interval.INTERVAL_TYPE_PREPARATION, mIntervalTimerSettings.preparation);
            mIntervals.add(interval);
        }

        // For example, preparation 10, intervals 3, work 20 and rest 10 give prep, work, rest,
        // work, rest, work, finish: seven entries, with no rest after the last work.
        for (int i=0; i<mIntervalTimerSettings.intervals; i++) {
            Interval workInterval = new Interval(Interval.INTERVAL_TYPE_WORK, mIntervalTimerSettings.work);
            mIntervals.add(workInterval);

            // add rest if it is positive and this is not the last interval
            if (mIntervalTimerSettings.rest > 0 && i < (mIntervalTimerSettings.intervals - 1)) {
                Interval restInterval = new Interval(Interval.INTERVAL_TYPE_REST, mIntervalTimerSettings.rest);
                mIntervals.add(restInterval);
            }
        }

        // add finish
        Interval lastRepeatBuffer = new Interval(Interval.INTERVAL_TYPE_FINISH, 5);
        // A 5-second finish interval always ends the list, so it is never empty, even with zero
        // intervals.
        mIntervals.add(lastRepeatBuffer);
    }

    // if null => finished
    @Nullable
    public Interval getCurrentInterval() {
        if (mCurrentIntervalNum >= mIntervals.size())
            return null;

        return mIntervals.get(mCurrentIntervalNum);
    }

    public int getCurrentIntervalNum() {
        return mCurrentIntervalNum;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Returns the live list, so callers see active flags and elapsed seconds change as ticks run.
     */
    public List<Interval> getAllIntervals() {
        return mIntervals;
    }


    public interface OnChangeListener {
        void onTick(boolean isIntervalChanged);
        void onIntervalFinished(Interval interval);
    }
}
