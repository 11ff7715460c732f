/*
 * Packs year and month into one key, year*100+month; the defaults of -1 give -101.
 */
package com.torlaria.gymup.feature.training.presentation.workouts.model

val WorkoutItem.yearMonth: Int get() = year*100+month
