/*
 * Holds the year and month shown on the calendar home screen, taking them from SavedStateHandle
 * when they were saved before and otherwise from the current date. Each month change updates the
 * fields and writes both values back, so they survive the screen being recreated.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import androidx.lifecycle.SavedStateHandle
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import java.util.Calendar

/**
 * viewModel of calendar (home) screen
 */
class HomeViewModel(
    val savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    var calendarYear = 0
    var calendarMonth = 0 // 1...12

    init {
        val calendar = Calendar.getInstance()
        calendarYear = savedStateHandle[YEAR_KEY] ?: calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so adding 1 keeps the 1-based rule; January gives 0 + 1 =
        // 1.
        calendarMonth = savedStateHandle[MONTH_KEY] ?: (calendar.get(Calendar.MONTH) + 1)
    }


    /**
     * Stores the values without checking them, so callers must pass a 1-based month to keep the
     * range that init uses.
     */
    fun registerCalendarMonthChange(year: Int, month: Int) {
        calendarYear = year
        calendarMonth = month

        savedStateHandle[YEAR_KEY] = year
        savedStateHandle[MONTH_KEY] = month
    }

    companion object {
        private const val YEAR_KEY = "year"
        private const val MONTH_KEY = "month"
    }

}
