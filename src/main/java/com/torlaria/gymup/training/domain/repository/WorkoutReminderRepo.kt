package com.torlaria.gymup.training.domain.repository

/**
 * The async variant returns nothing. Callers that need the scheduled time, or need to know whether
 * anything was scheduled, must call updateWorkoutReminder.
 */
interface WorkoutReminderRepo {
    /**
     * Update workout reminder without waiting for completion
     */
    fun updateWorkoutReminderAsync()

    /**
     * Update workout reminder
     *
     * @return scheduled dateTime in millis. null means that reminder was not scheduled
     */
    fun updateWorkoutReminder(): Long?

    /**
     * Update workout reminder with the given offset
     *
     * @return scheduled dateTime in millis. null means that reminder was not scheduled
     */
    fun updateWorkoutReminder(offset: Long): Long?

    /**
     * Remind if it is necessary
     */
    fun remindIfNecessary()
}
