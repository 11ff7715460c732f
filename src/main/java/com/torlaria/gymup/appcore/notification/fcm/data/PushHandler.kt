/*
 * Turns each push emitted by PushStorage into a system notification. start collects the pushes
 * flow on an IO-dispatcher scope, and handlePush downloads the optional image, builds a Notif with
 * fixed channel, icon and deeplink, and hands it to NotifService. Calling start again cancels the
 * earlier collection first.
 */
package com.torlaria.gymup.appcore.notification.fcm.data

import android.content.Context
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.notification.fcm.data.storage.PushStorage
import com.torlaria.gymup.appcore.notification.showing.Notif
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.utils.MediaHelper
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** Handles push and show it via notifService */
class PushHandler(
    private val context: Context,
    private val pushStorage: PushStorage,
    private val notifService: NotifService
) {
    private var listenPushesJob: Job? = null

    fun start() {
        // Stops a still-active earlier collection, so repeated start calls leave a single
        // collector and a push is not shown twice.
        if (listenPushesJob?.isActive == true) listenPushesJob?.cancel()

        listenPushesJob = pushStorage.pushes
            .onEach(::handlePush)
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    private suspend fun handlePush(push: Push) {
        // A null imageUrl skips the download and leaves the notification without a large icon.
        val bitmap = push.imageUrl?.let { MediaHelper.downloadImage(context, it) }
        // A random id keeps later pushes from normally replacing an earlier notification that
        // shares an id.
        val notif = Notif(
            channel = "channelRemote",
            id = Random.nextInt(),
            title = push.title,
            text = push.description,
            smallIconResId = R.drawable.ic_fitness_center_white_24dp,
            largeIconBitmap = bitmap,
            contentDeeplink = "gymup-internal://home"
        )
        notifService.showNotification(notif)
    }
}
