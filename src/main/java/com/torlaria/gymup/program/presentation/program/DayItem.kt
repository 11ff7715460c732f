package com.torlaria.gymup.program.presentation.program

import com.torlaria.gymup.program.domain.entity.Day

/**
 * As a data class, selected is part of equals, so toggling it makes the diff treat the row as
 * changed.
 */
data class DayItem(
  var day: Day,

  /**
   * Служебная информация, используемая в множественном выборе день
   */
  var selected: Boolean = false
)
