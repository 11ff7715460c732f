/*
 * Pairs a program with whether its list row is currently selected.
 */
package com.torlaria.gymup.feature.program.presentation.program.main

import com.torlaria.gymup.feature.program.domain.entity.Program

data class ProgramItem(
    val program: Program,
    val selected: Boolean = false,
)
