/*
 * Counts the elapsed seconds of one timed segment; its type is one of the constants below.
 */
package com.torlaria.gymup.feature.timer.interval.domain

class Interval(val type : Int, val duration : Int) {
  var active : Boolean = false
  private var goneSeconds : Int = 0

  /**
   * Reaches zero at expiry: with duration 20, five addSecond calls leave 15.
   */
  val leftSeconds : Int
    get() = duration - goneSeconds

  fun addSecond() {
    ++goneSeconds
  }

  fun isExpired() : Boolean {
    return goneSeconds >= duration
  }

  companion object {
    const val INTERVAL_TYPE_PREPARATION = 1
    const val INTERVAL_TYPE_WORK = 2
    const val INTERVAL_TYPE_REST = 3
    const val INTERVAL_TYPE_FINISH = 5
  }
}
