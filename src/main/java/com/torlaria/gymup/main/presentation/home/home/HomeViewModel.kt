/*
 * Holds the year and month shown by the home calendar. Both are kept in SavedStateHandle, so the
 * choice is restored when the view model is recreated.
 */
package com.torlaria.gymup.main.presentation.home.home

import androidx.lifecycle.SavedStateHandle

import com.torlaria.gymup.common.presentation.base.BaseViewModel

import java.util.Calendar

class HomeViewModel(
    val savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    companion object {
        private const val YEAR_KEY = "year"
        private const val MONTH_KEY = "month"
    }

    // calendar month is 1-based
    var calendarYear: Int
    var calendarMonth: Int

    init {
        val now = Calendar.getInstance()
        // Saved state wins; the current year is used only when nothing was stored yet.
        calendarYear = savedStateHandle[YEAR_KEY] ?: now[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so adding 1 converts it: March reads as 2 and is stored as
        // 3.
        calendarMonth = savedStateHandle[MONTH_KEY] ?: (now[Calendar.MONTH] + 1)
    }

    /**
     * @param year one based year
     * @param month one based month
     */
    fun registerCalendarMonthChange(year: Int, month: Int) {
        calendarYear = year
        calendarMonth = month
        // Writing saved state as well as the fields is what lets init restore the month next time.
        savedStateHandle[YEAR_KEY] = year
        savedStateHandle[MONTH_KEY] = month
    }
}
