/*
 * Pairs a Program with an optional Day.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Program

data class Landmark(
    val program: Program,
    val day: Day?
)
