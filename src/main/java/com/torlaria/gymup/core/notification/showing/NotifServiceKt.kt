/*
 * Fixed notification ids and channel id strings, shared so that code that shows or clears a
 * notification uses the same values.
 */
@file:JvmName("NotifServiceKt")

package com.torlaria.gymup.core.notification.showing

const val ALARM_NOTIFICATION_ID = 98939
const val NOTIFICATION_ID_MAIN = 92101
const val NOTIFICATION_ID_REMINDER = 549876

const val CHANNEL_MAIN_ALARM = "channelMainAlarm"
const val CHANNEL_WORKOUT_REMINDER = "workoutReminder"
const val CHANNEL_TRAINING = "channelTraining"
const val CHANNEL_REMOTE = "channelRemote"
const val CHANNEL_PRE_ALARM = "channelPreAlarm"
