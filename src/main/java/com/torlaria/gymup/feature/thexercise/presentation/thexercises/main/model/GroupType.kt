/*
 * Lists the criteria by which exercises can be grouped.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model

enum class GroupType {
    BY_MUSCLE,
    BY_MECHANICS_TYPE,
    BY_TYPE,
    BY_EQUIPMENT,
    BY_FORCE,
    BY_LEVEL,
    BY_VISUAL_LABEL
}
