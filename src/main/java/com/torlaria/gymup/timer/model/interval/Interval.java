/*
 * Holds one timer phase: its type, its length in seconds, and the seconds elapsed, counted up by
 * one per addSecond call.
 */
package com.torlaria.gymup.timer.model.interval;

public class Interval {
    public static final int INTERVAL_TYPE_PREPARATION = 1;
    public static final int INTERVAL_TYPE_WORK = 2;
    public static final int INTERVAL_TYPE_REST = 3;
    public static final int INTERVAL_TYPE_FINISH = 5;

    private final int mType;
    private final int mDuration;
    /**
     * Seconds elapsed; getLeftSeconds subtracts this from the duration, e.g. 30 with 12 gone
     * leaves 18.
     */
    private int mGoneSeconds = 0;
    public boolean active = false;


    public Interval(int type, int duration) {
        mType = type;
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getType() {
        return mType;
    }

    public int getLeftSeconds() {
        return mDuration - mGoneSeconds;
    }

    public void addSecond() {
        mGoneSeconds += 1;
    }

    /**
     * Uses >= so an interval with zero duration counts as expired from the start.
     */
    public boolean isExpired() {
        return mGoneSeconds >= mDuration;
    }
}
