/*
 * Describes one group of exercise list items with its grouping kind, name, optional image and
 * color.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model

import android.graphics.drawable.Drawable

data class Group(
    val id: Int,
    val type: GroupType,
    val name: String,
    val image: Drawable?,
    val expandable: Boolean,
    val thExercisesItems: List<ThExerciseItem>,
    val color: Int?
)
