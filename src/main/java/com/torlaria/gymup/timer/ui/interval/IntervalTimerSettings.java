/*
 * Holds the four interval timer inputs: preparation, work and rest in seconds, plus an interval
 * count. A new instance loads the last saved values from PrefManager, with defaults used for any
 * missing key. saveToPref writes them back under the same keys. The class is Parcelable so it can
 * travel as an Intent extra into IntervalTimerActivity.
 */
package com.torlaria.gymup.timer.ui.interval;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlaria.gymup.common.model.PrefManager;

public class IntervalTimerSettings implements Parcelable {
    // defaults
    private final int DEFAULT_PREPARATION = 10;
    private final int DEFAULT_WORK = 20;
    private final int DEFAULT_REST = 10;
    private final int DEFAULT_INTERVALS = 8;

    public int preparation; // секунд
    public int work; // секунд
    public int rest; // секунд
    public int intervals;

    public IntervalTimerSettings() {
        setLast();
    }

    /**
     * These keys must match the ones read in setLast, or saved values would never be loaded back.
     */
    public void saveToPref() {
        PrefManager.get().save("intTimerPreparation", preparation);
        PrefManager.get().save("intTimerWork", work);
        PrefManager.get().save("intTimerRest", rest);
        PrefManager.get().save("intTimerIntervals", intervals);
    }

    /**
     * This only changes the fields; saveToPref must be called to make the defaults persist.
     */
    public void setDefaults() {
        preparation = DEFAULT_PREPARATION;
        work = DEFAULT_WORK;
        rest = DEFAULT_REST;
        intervals = DEFAULT_INTERVALS;
    }

    /**
     * Each field falls back to its default separately, so a partly saved set of keys mixes saved
     * and default values.
     */
    public void setLast() {
        preparation = PrefManager.get().getInt("intTimerPreparation", DEFAULT_PREPARATION);
        work = PrefManager.get().getInt("intTimerWork", DEFAULT_WORK);
        rest = PrefManager.get().getInt("intTimerRest", DEFAULT_REST);
        intervals = PrefManager.get().getInt("intTimerIntervals", DEFAULT_INTERVALS);
    }

    //region Parcelable implementation
    protected IntervalTimerSettings(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, and both must change
        // together.
        preparation = in.readInt();
        work = in.readInt();
        rest = in.readInt();
        intervals = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(preparation);
        dest.writeInt(work);
        dest.writeInt(rest);
        dest.writeInt(intervals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, as when the activity calls
     * getParcelableExtra.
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
    //endregion
}
