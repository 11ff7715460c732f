package com.torlaria.gymup.training.domain.repository

import com.torlaria.gymup.training.domain.entity.Workout

/**
 * Each channel pairs with a fixed notification id. The ids must stay distinct, or one notification
 * replaces another.
 */
const val CHANNEL_WORKOUT_REMINDER_ID = "workoutReminder"
const val NOTIFICATION_ID_REMINDER = 549876

const val CHANNEL_TRAINING_ID = "channelTraining"
const val NOTIFICATION_ID_MAIN = 92101

const val CHANNEL_MAIN_ALARM_ID = "channelMainAlarm"
const val ALARM_NOTIFICATION_ID = 98939

const val CHANNEL_PRE_ALARM_ID = "channelPreAlarm"
const val PREALARM_NOTIFICATION_ID = 225374

/**
 * The workout's notifications: the main one, the alarm and the pre-alarm, and the workout reminder.
 */
interface PushRepo {
    /**
     * Clears the main, alarm and pre-alarm notifications.
     */
    fun clearNotifications()

    /**
     * Shows the reminder of the workout planned for today.
     */
    fun pushWorkoutReminderNotification(todayPlannedWorkout: Workout)
}
