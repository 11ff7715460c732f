/*
 * Posts and cancels the app's Android notifications and reports when a notification without a
 * deeplink is tapped. On API 26+ the constructor registers five notification channels.
 * showNotification turns a Notif into a NotificationCompat notification posted under notif.id.
 * Tapping the notification or one of its buttons either opens its deeplink as an ACTION_VIEW
 * activity or, when there is no deeplink, sends a broadcast to NotificationDismissReceiver. That
 * receiver calls regDismissNotification, which emits the id on the flow returned by
 * getDismissNotificationFlow.
 */
package com.torlaria.gymup.core.notification.showing.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.NotificationManager.IMPORTANCE_LOW
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri

import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.color
import com.torlaria.gymup.core.notification.showing.ALARM_NOTIFICATION_ID
import com.torlaria.gymup.core.notification.showing.NOTIFICATION_ID_MAIN
import com.torlaria.gymup.core.notification.showing.NOTIFICATION_ID_REMINDER
import com.torlaria.gymup.core.notification.showing.Notif
import com.torlaria.gymup.core.notification.showing.NotifService
import com.torlaria.gymup.core.notification.showing.Priority

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class NotifServiceImpl(private val context: Context) : NotifService {
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Computed once, on first PendingIntent creation; FLAG_CANCEL_CURRENT cancels any existing
     * PendingIntent that matches before a new one is made.
     */
    private val cancelFlags: Int by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT
        else PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }

    /**
     * Properties and init blocks run in declaration order, so notificationManager is already
     * assigned here; above it, this block would see null. Channels exist only from API 26.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannels()
        }
    }

    /**
     * With no replay or buffer, emit waits until every current collector takes the id, and an id
     * emitted while nothing collects is lost.
     */
    private val _dismissNotificationFlow: MutableSharedFlow<Int> = MutableSharedFlow()
    override fun getDismissNotificationFlow(): SharedFlow<Int> = _dismissNotificationFlow.asSharedFlow()

    override fun regDismissNotification(notificationId: Int) {
        // The launch in a new scope keeps the waiting emit off the caller, so the receiver's
        // onReceive returns at once.
        CoroutineScope(Dispatchers.IO).launch {
            _dismissNotificationFlow.emit(notificationId)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationsChannels() {
        val list = buildList {
            add(
                NotificationChannel(
                    "channelTraining",
                    context.getString(R.string.notification_channelWorkout_msg),
                    IMPORTANCE_LOW
                )
            )
            add(
                NotificationChannel(
                    "channelMainAlarm",
                    context.getString(R.string.notification_channelMainAlarm_msg),
                    IMPORTANCE_HIGH
                ).apply {
                    // High importance, but the channel plays no sound of its own; the same holds
                    // for the pre-alarm channel.
                    setSound(null, null)
                }
            )
            add(
                NotificationChannel(
                    "channelPreAlarm",
                    context.getString(R.string.notification_channelPreAlarm2_msg),
                    IMPORTANCE_HIGH
                ).apply {
                    setSound(null, null)
                }
            )
            add(
                NotificationChannel(
                    "workoutReminder",
                    context.getString(R.string.notification_channelPlannedWorkout_msg),
                    IMPORTANCE_DEFAULT
                )
            )
            add(
                NotificationChannel(
                    "channelRemote",
                    context.getString(R.string.notification_channelPush_msg),
                    IMPORTANCE_DEFAULT
                )
            )
        }

        list.forEach { channel ->
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun showNotification(notif: Notif) {
        val pIntent = getPendingIntentByDeeplink(notif.contentDeeplink, notif.id)
        // From API 26 the channel's importance decides instead of this priority.
        val nPriority = when (notif.priority) {
            Priority.DEFAULT -> NotificationCompat.PRIORITY_DEFAULT
            Priority.MAX -> NotificationCompat.PRIORITY_MAX
        }
        val builder = NotificationCompat.Builder(context, notif.channel)
            .setContentTitle(notif.title)
            .setContentText(notif.text)
            .setAutoCancel(notif.autoCancel)
            .setPriority(nPriority)
            .setUsesChronometer(notif.useChronometer)
            .setContentIntent(pIntent)

        if (notif.smallIconResId != null) {
            builder.setSmallIcon(notif.smallIconResId)
        }
        if (notif.largeIconBitmap != null) {
            builder.setLargeIcon(notif.largeIconBitmap)
        }
        // The accent colour is used for the LED, which is on for 3000 ms and off for 1000 ms.
        if (notif.useLights) {
            builder.setLights(
                color(context, R.color.orangedeep_accent),
                3000,
                1000
            )
        }
        // Each button gets its own PendingIntent and no icon; a button without a deeplink reports
        // notif.id as dismissed, like a content tap without one.
        notif.buttons.forEach { btnData ->
            builder.addAction(0, btnData.buttonText, getPendingIntentByDeeplink(btnData.deeplink, notif.id))
        }

        val notification = builder.build()
        notificationManager.notify(notif.id, notification)
    }

    override fun clearNotification(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    override fun clearAllNotifications() {
        // Fixed ids of the app's own notifications
        with(notificationManager) {
            // Only these three ids are cancelled; notifications posted under any other id stay.
            cancel(NOTIFICATION_ID_MAIN)
            cancel(ALARM_NOTIFICATION_ID)
            cancel(NOTIFICATION_ID_REMINDER)
        }
    }

    /**
     * Random request codes keep PendingIntents for different notifications and buttons from
     * matching, which under FLAG_CANCEL_CURRENT would cancel the older one; a collision is
     * unlikely, not impossible.
     */
    private fun getPendingIntentByDeeplink(contentDeeplink: String?, notificationId: Int): PendingIntent {
        return if (contentDeeplink == null) {
            PendingIntent.getBroadcast(
                context,
                Random.nextInt(),
                NotificationDismissReceiver.getStartIntent(context, notificationId),
                cancelFlags
            )
        } else {
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
            // finishes activities above an existing instance of the target.
            PendingIntent.getActivity(
                context,
                Random.nextInt(),
                Intent(Intent.ACTION_VIEW)
                    .setData(contentDeeplink.toUri())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                cancelFlags
            )
        }
    }
}
