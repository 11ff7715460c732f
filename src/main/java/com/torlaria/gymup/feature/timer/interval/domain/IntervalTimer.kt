package com.torlaria.gymup.feature.timer.interval.domain

import android.os.Handler
import android.os.Looper

class IntervalTimer(private val intervalTimerSettings : IntervalTimerSettings,
                    private val onChangeListener : OnChangeListener) {

  private val intervals = mutableListOf<Interval>()
  var currentIntervalNum = 0 // номер текущего интервала
    private set
  var isPaused = false // поставлен ли таймер на паузу
    private set

  private val handler = Handler(Looper.getMainLooper()) // для работы с главным потоком

  init {
    createIntervals()
  }

  val currentInterval : Interval?
    get() {
      return if (currentIntervalNum >= intervals.size) null else intervals[currentIntervalNum]
    }
  val allIntervals : List<Interval>
    get() = intervals

  // тик таймера, повторяется каждую секунду в главном потоке
  private val runnable = object: Runnable {
    override fun run() {
      if (isPaused) return // таймер поставлен на паузу - выходим

      onTick()
      handler.postDelayed(this, 1000L) // через 1 сек повторим
    }
  }

  /** Создаёт и добавляет в список все интервалы */
  private fun createIntervals() {
    intervals.clear()
    if (intervalTimerSettings.preparation > 0)
      intervals.add(Interval(Interval.INTERVAL_TYPE_PREPARATION, intervalTimerSettings.preparation))
    for (i in 0 until intervalTimerSettings.intervals) {
      intervals.add(Interval(Interval.INTERVAL_TYPE_WORK, intervalTimerSettings.work))
      // Rest is skipped after the last work interval. Example: preparation 10, 8 work intervals
      // and rest 10 give 1 + 8 + 7 + 1 = 17 intervals.
      if (intervalTimerSettings.rest > 0 && i < intervalTimerSettings.intervals - 1)
        intervals.add(Interval(Interval.INTERVAL_TYPE_REST, intervalTimerSettings.rest))
    }
    // The finish interval is always added and lasts 5 seconds, so the list is never empty.
    intervals.add(Interval(Interval.INTERVAL_TYPE_FINISH, 5))
  }

  /** Запускает таймер */
  fun start() {
    isPaused = false
    currentInterval?.active = true
    // The first tick comes one second after start, so the current interval shows its full length
    // for a second.
    handler.postDelayed(runnable, 1000L) // первый тик через 1 сек
  }

  /** Срабатывает каждую секунду */
  private fun onTick() {
    // After the finish interval expires, the loop keeps rescheduling until pause(). Each tick then
    // returns here.
    if (currentIntervalNum >= intervals.size) return // список пробежался

    val interval = intervals[currentIntervalNum]
    interval.addSecond()
    if (interval.isExpired()) {
      onChangeListener.onIntervalFinished(interval)
      // The listener gets the finished interval before the index moves. onTick(true) fires only
      // after the next interval is marked active.
      ++currentIntervalNum
      interval.active = false
      if (currentIntervalNum < intervals.size)
        intervals[currentIntervalNum].active = true
      onChangeListener.onTick(true)
    }
    else {
      onChangeListener.onTick(false)
    }
  }

  /** Ставит таймер на паузу */
  fun pause() {
    isPaused = true
    handler.removeCallbacks(runnable)  // отменяем цикл
  }

  interface OnChangeListener {
    fun onTick(isExpired : Boolean)
    fun onIntervalFinished(interval : Interval)
  }
}
