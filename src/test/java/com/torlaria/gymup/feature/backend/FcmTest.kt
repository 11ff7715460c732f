package com.torlaria.gymup.feature.backend

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.torlaria.gymup.appcore.notification.fcm.data.FcmMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FcmTest : BackendTest() {

    @Test
    fun pushIsShownAsNotification() {
        launchMain()
        val service = Robolectric.setupService(FcmMessagingService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val message = RemoteMessage(notification = RemoteMessage.Notification("Deload week", "Lighter sets today", null))
        // The app's push listeners subscribe on background threads after start; a push before that is lost, so resend
        val shown = await("the notification") {
            service.onMessageReceived(message)
            Thread.sleep(200)
            notifications.allNotifications.firstOrNull()
        }
        assertEquals("Deload week", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Lighter sets today", shown.extras.getString(Notification.EXTRA_TEXT))
    }
}
