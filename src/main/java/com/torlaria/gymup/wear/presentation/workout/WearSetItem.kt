/*
 * Describes one set row for the watch: the four Measure flags say which of weight, distance, reps
 * and time apply, and the matching nullable fields hold the amounts.
 */
package com.torlaria.gymup.wear.presentation.workout

import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.SetType

public data class WearSetItem(
  public val setId: Long,
  public val type: SetType,
  public val weightMeasure: Boolean,
  public val distanceMeasure: Boolean,
  public val timeMeasure: Boolean,
  public val repsMeasure: Boolean,
  public val weight: Float?,
  public val distance: Float?,
  public val reps: Float?,
  public val time: Float?,
  public val isDoubleWeight: Boolean,
  public val effort: Effort?,
)
