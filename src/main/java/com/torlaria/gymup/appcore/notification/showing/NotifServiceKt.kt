/*
 * Shared channel id strings and fixed notification ids for use with Notif. The ids are distinct,
 * since Android replaces a notification posted again under the same id.
 */
@file:JvmName("NotifServiceKt")

package com.torlaria.gymup.appcore.notification.showing

const val CHANNEL_MAIN_ALARM = "channelMainAlarm"
const val CHANNEL_PRE_ALARM = "channelPreAlarm"
const val CHANNEL_TRAINING = "channelTraining"
const val CHANNEL_WORKOUT_REMINDER = "workoutReminder"
const val CHANNEL_REMOTE = "channelRemote"

const val ALARM_NOTIFICATION_ID = 98939
const val NOTIFICATION_ID_MAIN = 92101
const val NOTIFICATION_ID_REMINDER = 549876
