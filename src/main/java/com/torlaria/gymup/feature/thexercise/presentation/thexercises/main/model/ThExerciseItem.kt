/*
 * Wraps an exercise with the per-row display state a list row needs; mainInfo, thumb and selected
 * stay mutable after construction.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model

import android.graphics.drawable.Drawable
import com.torlaria.gymup.feature.thexercise.domain.ThExercise

data class ThExerciseItem(
    val thExercise: ThExercise,
    val locked: Boolean = false,
    val selectionMode: Boolean = false,
    var mainInfo: String? = null,
    var thumb: Drawable? = null,
    var selected: Boolean = false,
    val lastUsageDate: Long? = null,
)
