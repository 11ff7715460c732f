/*
 * Pairs a Day with its selection flag, and equality compares both.
 */
package com.torlaria.gymup.feature.program.presentation.program.main

import com.torlaria.gymup.feature.program.domain.entity.Day

data class DayItem(val day: Day, val selected: Boolean = false)
