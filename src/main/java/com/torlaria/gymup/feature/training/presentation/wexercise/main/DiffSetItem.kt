/*
 * Pairs a DiffSet with whether its row is drawn selected.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.feature.training.domain.entity.DiffSet

data class DiffSetItem(
    val diffSet: DiffSet,
    val selected: Boolean = false,
)
