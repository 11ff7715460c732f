/*
 * Mutable pairing of a program with an optional day.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Program

data class Landmark(
    var program: Program,
    // day of program
    var day: Day?
)
