/*
 * Holds the interval timer's preparation, work and rest lengths and its interval count. The
 * no-argument constructor loads the last saved values from PrefRepo, and each missing key falls
 * back to its default. The Parcel constructor restores the fields instead. saveToPref writes the
 * fields back under the same keys that setLast reads. setDefaults resets the fields without saving
 * them.
 */
package com.torlaria.gymup.timer_interval.domain

import android.os.Parcel
import android.os.Parcelable
import com.torlaria.gymup.pref.domain.PrefRepo
import org.koin.java.KoinJavaComponent

/**
 * Настройки интервального таймера.
 */
class IntervalTimerSettings : Parcelable {
    private val DEFAULT_PREPARATION = 10
    private val DEFAULT_WORK = 20
    private val DEFAULT_REST = 10
    private val DEFAULT_INTERVALS = 8
    /**
     * Resolved lazily from Koin, so an instance restored from a Parcel touches it only when saving
     * or reloading.
     */
    private val prefRepo: PrefRepo by KoinJavaComponent.inject(PrefRepo::class.java)

    var preparation = 0 // обратный отсчет перед интервалами
    var work = 0 // время работы между отдыхом
    var rest = 0 // время отдыха между интервалами
    var intervals = 0 // кол-во интервалов

    constructor() {
        setLast()
    }

    /**
     * Reads the four ints in the same order that writeToParcel writes them, and the two orders
     * must stay matched.
     */
    protected constructor(parcel: Parcel) {
        preparation = parcel.readInt()
        work = parcel.readInt()
        rest = parcel.readInt()
        intervals = parcel.readInt()
    }

    fun saveToPref() {
        prefRepo.saveInt("intTimerPreparation", preparation)
        prefRepo.saveInt("intTimerWork", work)
        prefRepo.saveInt("intTimerRest", rest)
        prefRepo.saveInt("intTimerIntervals", intervals)
    }

    /**
     * Changes only the fields in memory, so saveToPref is needed to keep them.
     */
    fun setDefaults() {
        preparation = DEFAULT_PREPARATION
        work = DEFAULT_WORK
        rest = DEFAULT_REST
        intervals = DEFAULT_INTERVALS
    }

    fun setLast() {
        preparation = prefRepo.getInt("intTimerPreparation", DEFAULT_PREPARATION)
        work = prefRepo.getInt("intTimerWork", DEFAULT_WORK)
        rest = prefRepo.getInt("intTimerRest", DEFAULT_REST)
        intervals = prefRepo.getInt("intTimerIntervals", DEFAULT_INTERVALS)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(preparation)
        dest.writeInt(work)
        dest.writeInt(rest)
        dest.writeInt(intervals)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IntervalTimerSettings> {
        override fun createFromParcel(parcel: Parcel) = IntervalTimerSettings(parcel)

        override fun newArray(size: Int) = arrayOfNulls<IntervalTimerSettings>(size)
    }
}
