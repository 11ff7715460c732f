/*
 * Combines year and month into one key; unset defaults (-1, -1) give -101.
 */
@file:JvmName("WorkoutItemKt")

package com.torlaria.gymup.training.presentation.workouts.model

inline val WorkoutItem.yearMonth: Int get() = year*100 + month
