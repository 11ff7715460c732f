/*
 * Shows, clears and tracks app notifications through the system NotificationManager. On Android O
 * and later the constructor registers the channels that Notif.channel must name. showNotification
 * then builds each notification with tap and button actions from getPendingIntentByDeeplink. An
 * action with a deeplink opens an activity. An action without one sends a broadcast to
 * NotificationDismissReceiver, which calls regDismissNotification to push the id into
 * dismissNotificationFlow.
 */
package com.torlaria.gymup.appcore.notification.showing.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.notification.showing.ALARM_NOTIFICATION_ID
import com.torlaria.gymup.appcore.notification.showing.NOTIFICATION_ID_MAIN
import com.torlaria.gymup.appcore.notification.showing.NOTIFICATION_ID_REMINDER
import com.torlaria.gymup.appcore.notification.showing.Notif
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.notification.showing.Priority
import com.torlaria.gymup.core.color

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import kotlin.random.Random

class NotifServiceImpl(
    private val context: Context
) : NotifService {

    /**
     * Resolved once at construction and shared by channel setup, showing and cancelling.
     */
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Immutable, so the receiving side cannot alter the wrapped intent; cancel-current drops any
     * matching earlier pending intent before making a new one.
     */
    private val cancelFlags by lazy {
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
    }

    /**
     * Has no replay and no buffer, so an id emitted while nothing collects is not kept for later
     * collectors.
     */
    private val _dismissNotificationFlow = MutableSharedFlow<Int>()
    override val dismissNotificationFlow = _dismissNotificationFlow.asSharedFlow()

    init {
        // Runs before any notification is shown, because on O and later the channel ids used by
        // showNotification must already exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationsChannels()
    }

    override fun regDismissNotification(notificationId: Int) {
        // emit suspends, so it runs in a new coroutine, which lets the non-suspending broadcast
        // receiver call this directly.
        CoroutineScope(Dispatchers.IO).launch {
            _dismissNotificationFlow.emit(notificationId)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationsChannels() {
        val channels = arrayListOf<NotificationChannel>()

        channels.add(
            NotificationChannel(
                "channelTraining",
                context.getString(R.string.notification_channelWorkout_msg),
                NotificationManager.IMPORTANCE_LOW
            )
        )

        // Alarm channels use high importance for heads-up display but have no channel sound.
        NotificationChannel(
            "channelMainAlarm",
            context.getString(R.string.notification_channelMainAlarm_msg),
            NotificationManager.IMPORTANCE_HIGH
        ).also { channel ->
            channel.setSound(null, null)
            channels.add(channel)
        }

        NotificationChannel(
            "channelPreAlarm",
            context.getString(R.string.notification_channelPreAlarm2_msg),
            NotificationManager.IMPORTANCE_HIGH
        ).also { channel ->
            channel.setSound(null, null)
            channels.add(channel)
        }

        channels.add(
            NotificationChannel(
                "workoutReminder",
                context.getString(R.string.notification_channelPlannedWorkout_msg),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )

        channels.add(
            NotificationChannel(
                "channelRemote",
                context.getString(R.string.notification_channelPush_msg),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )

        // Creating a channel whose id already exists does not reset its importance or sound, so
        // running this on every construction keeps the user's changes.
        channels.forEach {
            notificationManager.createNotificationChannel(it)
        }
    }

    override fun showNotification(notif: Notif) {
        val pi = getPendingIntentByDeeplink(notif.contentDeeplink, notif.id)
        // Priority only affects devices before O; on later versions the channel's importance
        // decides how the notification appears.
        val priority = when (notif.priority) {
            Priority.MAX -> NotificationCompat.PRIORITY_MAX
            Priority.DEFAULT -> NotificationCompat.PRIORITY_DEFAULT
        }

        NotificationCompat.Builder(context, notif.channel).apply {
            setContentTitle(notif.title)
            setContentText(notif.text)
            setAutoCancel(notif.autoCancel)
            setPriority(priority)
            setUsesChronometer(notif.useChronometer)
            setContentIntent(pi)

            notif.smallIconResId?.also { setSmallIcon(it) }
            notif.largeIconBitmap?.also { setLargeIcon(it) }

            if (notif.useLights) {
                setLights(context.color(R.color.orangedeep_accent), 3000, 1000)
            }

            // Each button gets its own pending intent. A button without a deeplink sends the
            // dismissal broadcast for notif.id, as a content tap does; icon 0 means no icon.
            notif.buttons.forEach { button ->
                addAction(0, button.buttonText, getPendingIntentByDeeplink(button.deeplink, notif.id))
            }
        }.also { builder ->
            notificationManager.notify(notif.id, builder.build())
        }
    }

    override fun clearNotification(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    override fun clearAllNotifications() {
        // Only these three fixed ids are cancelled; notifications under any other id stay until
        // clearNotification removes them.
        notificationManager.cancel(NOTIFICATION_ID_MAIN)
        notificationManager.cancel(ALARM_NOTIFICATION_ID)
        notificationManager.cancel(NOTIFICATION_ID_REMINDER)
    }

    // Without a deeplink, the intent only reports the dismissal back to this service
    private fun getPendingIntentByDeeplink(contentDeeplink: String?, notificationId: Int) =
        contentDeeplink?.let {
            // A random request code keeps each pending intent separate. Dismissal intents for
            // different ids differ only in an extra, which intent matching ignores, so with a
            // shared code cancel-current would void earlier ones.
            Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(contentDeeplink))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .let { PendingIntent.getActivity(context, Random.nextInt(), it, cancelFlags) }
        } ?: NotificationDismissReceiver.getStartIntent(
            context,
            notificationId
        ).let { PendingIntent.getBroadcast(context, Random.nextInt(), it, cancelFlags) }
}
