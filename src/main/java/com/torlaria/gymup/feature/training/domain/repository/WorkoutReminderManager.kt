/*
 * Declares reminder updates and triggers; updateWorkoutReminder returns a nullable Long and has an
 * overload taking an offset.
 */
package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.training.domain.entity.Workout

interface WorkoutReminderManager {
    fun updateWorkoutReminderAsync()
    fun remindIfNecessary()
    fun remindAboutWorkout(workout:Workout)
    fun updateWorkoutReminder(): Long?
    fun updateWorkoutReminder(offset: Long): Long?
}
