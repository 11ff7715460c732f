/*
 * Posts and removes the ongoing workout notification on the watch. postNotification registers the
 * channel, builds the notification and posts it under the fixed ID 4951. cancelCurrentNotification
 * removes it by that same ID, and the ID is also handed to the Wear OngoingActivity so both refer
 * to one notification. Building creates a tap intent that reopens WorkoutActivity and a hide
 * action that broadcasts to CancelNotificationReceiver. OngoingActivity then decorates the builder
 * before it is built.
 */
package com.torlaria.gymup.wear.data.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.wear.ongoing.OngoingActivity
import androidx.wear.ongoing.Status

import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.wear.R
import com.torlaria.gymup.wear.data.CancelNotificationReceiver
import com.torlaria.gymup.wear.domain.service.NotificationService
import com.torlaria.gymup.wear.presentation.workout.WorkoutActivity

class NotificationServiceImpl(
    val context: Context,
    val res: Resources
) : NotificationService {
    private val notificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Posting again with the same ID replaces the earlier notification rather than adding another,
     * so repeated calls keep a single notification current.
     */
    override fun postNotification(wearWExercise: WearWExercise) {
        // This runs on every post. Creating a channel that already exists does not add a second
        // one.
        createNotificationChannelsIfPossible()
        val notification = generateNotification(wearWExercise)
        notificationManager.notify(4951, notification)
    }

    override fun cancelCurrentNotification() {
        notificationManager.cancel(4951)
    }

    @Suppress("DEPRECATION")
    private fun generateNotification(wearWExercise: WearWExercise): Notification {
        // When thExerciseName is null, the generic "performing workout" string is shown instead.
        val notificationText =
            wearWExercise.thExerciseName ?: res.getString(R.string.workout_performing_msg)

        // This channel ID must match the one registered in createNotificationChannelsIfPossible.
        val builder = NotificationCompat.Builder(context, "current_workout")

        // Create pending intents for launching the activity and cancelling the notification.
        val activityPendingIntent = getActivityPendingIntent()
        val dismissalPendingIntent = getDismissPendingIntent()

        // Build the notification.
        builder.setContentText(notificationText)
            .setSmallIcon(R.drawable.ic_fitness_center_white_24dp)
            .setDefaults(Notification.DEFAULT_ALL) // вывод задан по умолчанию
            .setOngoing(true)
            .setCategory(Notification.CATEGORY_WORKOUT)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setContentIntent(activityPendingIntent)
            .addAction(R.drawable.ic_visibility_off_white_24dp,
                res.getString(R.string.notification_hide_action),
                dismissalPendingIntent
            )

        // This must run before build(), because the ongoing activity writes its data into this
        // same builder.
        useOngoingActivityForNotification(
            notificationBuilder = builder,
            mainText = notificationText,
            touchIntent = activityPendingIntent
        )

        return builder.build()
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
     * intent, so each post gets a fresh one. FLAG_IMMUTABLE stops the receiving side from changing
     * it.
     */
    private fun getActivityPendingIntent(): PendingIntent {
        return PendingIntent.getActivity(
            context, 0,
            WorkoutActivity.getStartIntent(context),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * This shares request code 0 with the activity intent without a clash, because broadcast and
     * activity pending intents are never matched to each other.
     */
    private fun getDismissPendingIntent(): PendingIntent {
        val broadcastIntent = Intent(context, CancelNotificationReceiver::class.java)

        return PendingIntent.getBroadcast(
            context, 0,
            broadcastIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    // Sets up the notification channels for notifications.
    private fun createNotificationChannelsIfPossible() {
        // Channels exist only from Android 8 (O), and earlier versions ignore the builder's
        // channel ID. IMPORTANCE_MIN keeps the notification silent and out of the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "current_workout",
                res.getString(R.string.notification_channelWorkout_msg),
                NotificationManager.IMPORTANCE_MIN
            )

            // Register the channel with the system
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Sets up ongoing activity so notification presents information from the WorkoutActivity as a
     * prominent indicator for users to return to the workout.
     */
    private fun useOngoingActivityForNotification(
        notificationBuilder: NotificationCompat.Builder,
        mainText: String,
        touchIntent: PendingIntent
    ) {
        // Creates the ongoing activity status.
        val status = Status.Builder()
            // Sets the text used across various surfaces.
            .addTemplate(mainText)
            .build()

        // The ID 4951 must equal the one passed to notify, so the ongoing activity is tied to the
        // posted notification.
        val ongoingActivity = OngoingActivity.Builder(
            context, 4951, notificationBuilder
        )
            .setStaticIcon(R.drawable.ic_fitness_center_white_24dp)
            .setTouchIntent(touchIntent)
            .setStatus(status)
            .build()

        // Publishes the ongoing activity's state to the system alongside the notification.
        ongoingActivity.apply(context)
    }
}
