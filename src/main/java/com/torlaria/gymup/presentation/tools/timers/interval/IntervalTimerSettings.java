package com.torlaria.gymup.presentation.tools.timers.interval;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlaria.gymup.common.model.PrefManager;

/**
 * Settings for interval timer
 */
public class IntervalTimerSettings implements Parcelable {
    // default values for settings
    private final int DEFAULT_PREPARATION = 10;
    private final int DEFAULT_WORK = 20;
    private final int DEFAULT_REST = 10;
    private final int DEFAULT_INTERVALS = 8;

    // durations in seconds
    public int preparation;
    public int work;
    public int rest;
    // number of work intervals
    public int intervals;

    /**
     * A new object starts from the last saved settings, or from the defaults where none are saved.
     */
    public IntervalTimerSettings() {
        setLast();
    }

    /**
     * The read order must match writeToParcel: preparation, work, rest, intervals.
     */
    protected IntervalTimerSettings(Parcel in) {
        preparation = in.readInt();
        work = in.readInt();
        rest = in.readInt();
        intervals = in.readInt();
    }

    /**
     * Lets the settings travel as a Parcelable intent extra to IntervalTimerActivity.
     */
    public static final Creator<IntervalTimerSettings> CREATOR = new Creator<IntervalTimerSettings>() {
        @Override
        public IntervalTimerSettings createFromParcel(Parcel in) {
            return new IntervalTimerSettings(in);
        }

        @Override
        public IntervalTimerSettings[] newArray(int size) {
            return new IntervalTimerSettings[size];
        }
    };

    /**
     * Save settings to preference, so could be applied in {@link #setLast()} method
     */
    public void saveToPref() {
        // These keys must match those read in setLast.
        PrefManager.get().save("intTimerPreparation", preparation);
        PrefManager.get().save("intTimerWork", work);
        PrefManager.get().save("intTimerRest", rest);
        PrefManager.get().save("intTimerIntervals", intervals);
    }

    /**
     * Set {@link #preparation}, {@link #work} and {@link #rest} time to default values {@link #DEFAULT_PREPARATION},
     * {@link #DEFAULT_WORK} and {@link #DEFAULT_REST}. Also {@link #intervals} number is set to default value = {@link #DEFAULT_INTERVALS}.
     * Modifications are not saved to preference, may be done by separate call {@link #saveToPref()}
     */
    public void setDefaults() {
        preparation = DEFAULT_PREPARATION;
        work = DEFAULT_WORK;
        rest = DEFAULT_REST;
        intervals = DEFAULT_INTERVALS;
    }

    /**
     * Read settings from preference and save it in {@link IntervalTimerSettings} object
     */
    public void setLast() {
        // Missing keys fall back to the defaults, so first use gives 10 s preparation, 20 s work,
        // 10 s rest and 8 intervals.
        preparation = PrefManager.get().getInt("intTimerPreparation", DEFAULT_PREPARATION);
        work = PrefManager.get().getInt("intTimerWork", DEFAULT_WORK);
        rest = PrefManager.get().getInt("intTimerRest", DEFAULT_REST);
        intervals = PrefManager.get().getInt("intTimerIntervals", DEFAULT_INTERVALS);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(preparation);
        dest.writeInt(work);
        dest.writeInt(rest);
        dest.writeInt(intervals);
    }
}
