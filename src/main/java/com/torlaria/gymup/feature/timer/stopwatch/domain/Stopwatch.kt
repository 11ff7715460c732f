/*
 * Counts whole seconds on the main looper for a countdown display, where delaySeconds shifts the
 * start so that both elapsed and remaining time account for it. start, pause, resume and stop move
 * between the three state constants and ignore calls made from the wrong state. Every state change
 * notifies the listener. While started, a runnable posts itself one second ahead, then increments
 * goneSeconds and calls onTick.
 */
package com.torlaria.gymup.feature.timer.stopwatch.domain

import android.os.Handler
import android.os.Looper

/**
 * Секундомер. Время меняется во время обратного отчета (+/- секунды),
 * что отображается в его времени
 */
class Stopwatch(private val onChangeListener: Stopwatch.OnChangeListener) {
    var state = STATE_STOPPED
        private set(newState) {
            field = newState
            onChangeListener.onStateChanged()
        }
    var delaySeconds = 0
    var timerSeconds = 0
    private var goneSeconds = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = object : Runnable {
        override fun run() {
            if (state == STATE_STARTED) {
                handler.postDelayed(this, 1000)
                goneSeconds++
                onChangeListener.onTick()
            }
        }
    }

    val resultSeconds get() = goneSeconds - delaySeconds
    /**
     * Example: timerSeconds 60, delaySeconds 5 and goneSeconds 35 give resultSeconds 30, which is
     * 50 percent; a zero timer returns 0, so there is no division by zero.
     */
    val percent: Int get() {
        if (timerSeconds == 0) return 0
        return if (resultSeconds >= timerSeconds) 100
        else (resultSeconds.toFloat() / timerSeconds.toFloat() * 100f).toInt()
    }

    /**
     * Отоброжаемое кол-во секунд для таймера. Меняется во время обратного отчета.
     */
    val leftSeconds : Long get() {
        return timerSeconds + delaySeconds - goneSeconds
    }

    fun start() {
        if (state != STATE_STOPPED) return
        state = STATE_STARTED
        handler.postDelayed(runnable, 1000)
    }

    fun pause() {
        if (state != STATE_STARTED) return
        state = STATE_PAUSED
        handler.removeCallbacks(runnable)
    }

    fun resume() {
        if (state != STATE_PAUSED) return
        state = STATE_STARTED
        handler.postDelayed(runnable, 1000)
    }

    fun stop() {
        // The reset comes before the state check, so stop also clears elapsed time when the
        // stopwatch is already stopped.
        goneSeconds = 0
        if (state == STATE_STOPPED) return
        state = STATE_STOPPED
        handler.removeCallbacks(runnable)
    }

    companion object {
        const val STATE_STOPPED = 1
        const val STATE_STARTED = 2
        const val STATE_PAUSED = 3
    }

    interface OnChangeListener {
        fun onTick()
        fun onStateChanged()
    }
}
