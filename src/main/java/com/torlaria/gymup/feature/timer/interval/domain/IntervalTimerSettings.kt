/*
 * Holds one interval timer setup: preparation, work and rest lengths plus the number of intervals.
 * It can save these values to preferences and travel as a Parcelable. The no-argument constructor
 * loads the last saved values through setLast, with the defaults below as fallbacks. The parcel
 * constructor restores only the four fields and does not touch preferences.
 */
package com.torlaria.gymup.feature.timer.interval.domain

import android.os.Parcel
import android.os.Parcelable
import com.torlaria.gymup.appcore.pref.PrefProvider
import org.koin.java.KoinJavaComponent

class IntervalTimerSettings : Parcelable {
  var preparation: Int = 0
  var work : Int = 0
  var rest : Int = 0
  var intervals : Int = 0

  private val DEFAULT_PREPARATION = 10
  private val DEFAULT_WORK = 20
  private val DEFAULT_REST = 10
  private val DEFAULT_INTERVALS = 8

  /**
   * Resolved lazily through Koin, so an instance restored from a parcel only reaches the provider
   * when setLast or saveToPref runs.
   */
  private val prefProvider: PrefProvider by KoinJavaComponent.inject(PrefProvider::class.java)

  constructor() {
    setLast()
  }

  /**
   * Reads the ints in the same order writeToParcel writes them, so reordering either side swaps
   * the values.
   */
  protected constructor(parcel: Parcel) {
    preparation = parcel.readInt()
    work = parcel.readInt()
    rest = parcel.readInt()
    intervals = parcel.readInt()
  }

  fun saveToPref() {
    prefProvider.run {
      saveInt("intTimerPreparation", preparation)
      saveInt("intTimerWork", work)
      saveInt("intTimerRest", rest)
      saveInt("intTimerIntervals", intervals)
    }
  }

  fun setDefaults() {
    preparation = DEFAULT_PREPARATION
    work = DEFAULT_WORK
    rest = DEFAULT_REST
    intervals = DEFAULT_INTERVALS
  }

  fun setLast() {
    // Each read passes its default as the fallback, so falling back on all four keys gives 10, 20,
    // 10 and 8.
    preparation = prefProvider.getInt("intTimerPreparation", DEFAULT_PREPARATION)
    work = prefProvider.getInt("intTimerWork", DEFAULT_WORK)
    rest = prefProvider.getInt("intTimerRest", DEFAULT_REST)
    intervals = prefProvider.getInt(
      "intTimerIntervals",
      DEFAULT_INTERVALS
    )
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(preparation)
    parcel.writeInt(work)
    parcel.writeInt(rest)
    parcel.writeInt(intervals)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<IntervalTimerSettings> {
    override fun createFromParcel(parcel: Parcel): IntervalTimerSettings {
      return IntervalTimerSettings(parcel)
    }

    override fun newArray(size: Int): Array<IntervalTimerSettings?> {
      return arrayOfNulls(size)
    }
  }
}
