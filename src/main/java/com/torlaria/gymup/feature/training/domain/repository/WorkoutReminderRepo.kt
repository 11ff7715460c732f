package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.training.domain.entity.Workout

/**
 * The Async variant returns nothing. Use the overloads above when the reminder timestamp is
 * needed.
 */
interface WorkoutReminderRepo {
    /**
     * Update the workout reminder
     * @return timestamp of the workout reminder or null
     */
    fun updateWorkoutReminder(): Long?

    /**
     * Update the workout reminder using the specified offset
     * @return timestamp of the workout reminder or null
     */
    fun updateWorkoutReminder(offset: Long): Long?

    fun updateWorkoutReminderAsync()

    fun remindIfNecessary()

    fun remindAboutWorkout(workout: Workout)
}
