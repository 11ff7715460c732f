/*
 * Builds an ordered list of intervals from the settings at construction and then steps through it
 * one second at a time on a Handler. start marks the current interval active and queues a runnable
 * that calls onTick and reposts itself every second. onTick adds a second to the current interval,
 * and on expiry it tells the listener, advances the index and moves the active flag to the next
 * interval. pause sets a flag and removes the queued runnable, so start has to be called again to
 * continue. Once the index passes the end, ticks still fire but change nothing.
 */
package com.torlaria.gymup.data.legacy.tools.timers.interval;

import android.os.Handler;

import com.torlaria.gymup.presentation.tools.timers.interval.IntervalTimerSettings;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class IntervalTimer {
    private final IntervalTimerSettings mIntervalTimerSettings;

    /**
     * Holds the intervals in play order; mCurrentIntervalNum indexes into it and equals its size
     * once all intervals have finished.
     */
    private final List<Interval> mIntervals = new ArrayList<>();

    private boolean mPaused = false;

    private int mCurrentIntervalNum = 0;

    private final Handler mHandler = new Handler();
    /**
     * Reposts itself after each tick, which forms a one-second chain; when mPaused is set it
     * returns without reposting, and the chain ends.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (mPaused) {
                return;
            }
            onTick();
            mHandler.postDelayed(this, 1000);
        }
    };

    private final OnChangeListener mOnChangeListener;

    public IntervalTimer(IntervalTimerSettings intervalTimerSettings, OnChangeListener onChangeListener) {
        this.mIntervalTimerSettings = intervalTimerSettings;
        this.mOnChangeListener = onChangeListener;
        createIntervals();
    }

    public void start() {
        mPaused = false;
        Interval nowInterval = getCurrentInterval();
        if (nowInterval!=null){
            nowInterval.active = true;
        }
        // The first tick comes one second after start, not at once.
        mHandler.postDelayed(mRunnable, 1000);
    }

    private void onTick() {
        if (mCurrentIntervalNum >= mIntervals.size()) {
            return;
        }
        Interval currentInterval = mIntervals.get(mCurrentIntervalNum);
        currentInterval.addSecond();

        // On expiry the listener gets onIntervalFinished while the index still points at the
        // finished interval. Then the index advances, the next interval is flagged active, and
        // onTick(true) is reported.
        if (currentInterval.isExpired()) {
            mOnChangeListener.onIntervalFinished(currentInterval);
            mCurrentIntervalNum++;
            currentInterval.active = false;
            if (mCurrentIntervalNum < mIntervals.size()) {
                mIntervals.get(mCurrentIntervalNum).active = true;
            }
            mOnChangeListener.onTick(true);
        } else {
            mOnChangeListener.onTick(false);
        }
    }

    public void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Example: preparation 10, intervals 3, work 30, rest 15 gives prep, work, rest, work, rest,
     * work, finish, which is 7 entries. No rest follows the last work, and the finish interval
     * always lasts 5 seconds. With intervals 0 the list is only preparation (if above zero) and
     * finish.
     */
    private void createIntervals() {
        mIntervals.clear();
        if (mIntervalTimerSettings.preparation > 0) {
            Interval preparation = new Interval(Interval.INTERVAL_TYPE_PREPARATION,
                    mIntervalTimerSettings.preparation);
            mIntervals.add(preparation);
        }

        for (int i = 0; i < mIntervalTimerSettings.intervals; i++) {
            Interval work = new Interval(Interval.INTERVAL_TYPE_WORK,
                    mIntervalTimerSettings.work);
            mIntervals.add(work);
            if (mIntervalTimerSettings.rest > 0
                    && i < mIntervalTimerSettings.intervals - 1) {
                Interval rest = new Interval(Interval.INTERVAL_TYPE_REST,
                        mIntervalTimerSettings.rest);
                mIntervals.add(rest);
            }
        }

        Interval finish = new Interval(Interval.INTERVAL_TYPE_FINISH, 5);
        mIntervals.add(finish);
    }

    @Nullable
    public Interval getCurrentInterval() {
        // Returns null once every interval has been passed.
        if (mCurrentIntervalNum >= mIntervals.size()) {
            return null;
        }
        return mIntervals.get(mCurrentIntervalNum);
    }

    public int getCurrentIntervalNum() {
        return mCurrentIntervalNum;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Returns the live list itself, so callers see the active flags and elapsed seconds change as
     * ticks run.
     */
    public List<Interval> getAllIntervals() {
        return mIntervals;
    }

    public interface OnChangeListener {
        void onTick(boolean intervalChanged);
        void onIntervalFinished(Interval interval);
    }
}
