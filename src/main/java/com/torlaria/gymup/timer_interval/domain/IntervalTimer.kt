/*
 * Builds the list of timer phases from the settings at construction and steps through them once
 * per second on the main thread. A runnable that reposts itself calls onTick, which adds a second
 * to the current phase. When that phase expires, the listener gets onIntervalFinished, the index
 * moves on, the active flag passes to the next phase and onTick(true) follows. Otherwise
 * onTick(false) is sent. pause removes pending callbacks, and start resumes by posting again one
 * second later.
 */
package com.torlaria.gymup.timer_interval.domain

import android.os.Handler
import android.os.Looper

class IntervalTimer(
    private val intervalTimerSettings: IntervalTimerSettings,
    private val onChangeListener: OnChangeListener
) {
    var currentIntervalNum = 0
        private set
    private val intervals = ArrayList<Interval>()
    private val handler = Handler(Looper.getMainLooper())
    var isPaused = false
        private set
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            if (isPaused) return
            onTick()
            handler.postDelayed(this, 1000)
        }
    }

    val currentInterval: Interval?
        get() {
            // Once the index has passed the last phase the run is over, so null is returned.
            if (currentIntervalNum >= intervals.size) return null
            return intervals[currentIntervalNum]
        }

    init {
        createIntervals()
    }

    val allIntervals: List<Interval>
        get() = intervals

    fun start() {
        isPaused = false
        currentInterval?.active = true
        // The first tick comes one second after start, not at once.
        handler.postDelayed(runnable, 1000)
    }

    private fun onTick() {
        if (currentIntervalNum >= intervals.size) return

        val interval = intervals[currentIntervalNum]
        interval.addSecond()
        if (interval.isExpired) {
            onChangeListener.onIntervalFinished(interval)
            // The index moves before onTick(true), so a listener reading currentInterval then
            // already sees the next phase, or null after the last.
            ++currentIntervalNum
            interval.active = false
            if (currentIntervalNum < intervals.size) {
                intervals[currentIntervalNum].active = true
            }
            onChangeListener.onTick(true)
        } else onChangeListener.onTick(false)
    }

    fun pause() {
        isPaused = true
        handler.removeCallbacks(runnable)
    }

    private fun createIntervals() {
        intervals.clear()
        if (intervalTimerSettings.preparation > 0) {
            val interval = Interval(Interval.INTERVAL_TYPE_PREPARATION, intervalTimerSettings.preparation)
            intervals.add(interval)
        }
        for (i in 0 until intervalTimerSettings.intervals) {
            val interval = Interval(Interval.INTERVAL_TYPE_WORK, intervalTimerSettings.work)
            intervals.add(interval)
            // Rest goes only between work phases. With intervals = 3 and rest > 0 the list is
            // work, rest, work, rest, work.
            if (intervalTimerSettings.rest > 0 && i < intervalTimerSettings.intervals - 1) {
                val restInterval = Interval(Interval.INTERVAL_TYPE_REST, intervalTimerSettings.rest)
                intervals.add(restInterval)
            }
        }
        // A fixed five-second finish phase is always appended, so the list is never empty, even
        // with zero intervals.
        val interval = Interval(Interval.INTERVAL_TYPE_FINISH, 5)
        intervals.add(interval)
    }

    interface OnChangeListener {
        fun onIntervalFinished(interval: Interval)
        fun onTick(isExpired: Boolean)
    }
}
