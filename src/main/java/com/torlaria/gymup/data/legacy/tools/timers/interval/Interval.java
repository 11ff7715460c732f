/*
 * Models one timed segment as a fixed length in seconds plus a count of seconds elapsed; a driver
 * calls addSecond once per tick and reads expiry and remaining time from that count.
 */
package com.torlaria.gymup.data.legacy.tools.timers.interval;

public class Interval {
    public static final int INTERVAL_TYPE_PREPARATION = 1;
    public static final int INTERVAL_TYPE_WORK = 2;
    public static final int INTERVAL_TYPE_REST = 3;
    public static final int INTERVAL_TYPE_FINISH = 5;

    public boolean active = false;
    private final int mType;
    private final int mDuration;
    private int mGoneSeconds = 0;

    public Interval(int type, int duration) {
        this.mType = type;
        this.mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getType() {
        return mType;
    }

    public int getLeftSeconds() {
        // Keeps falling below zero if addSecond is called after the interval has expired.
        return mDuration - mGoneSeconds;
    }

    public void addSecond() {
        mGoneSeconds++;
    }

    public boolean isExpired() {
        // Uses >= so that a duration of zero or less counts as expired before any tick.
        return mGoneSeconds >= mDuration;
    }
}
