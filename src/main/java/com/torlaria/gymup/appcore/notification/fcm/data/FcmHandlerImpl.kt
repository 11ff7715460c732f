/*
 * Starts FCM handling by starting the token handler first and then the push handler, in that fixed
 * order.
 */
package com.torlaria.gymup.appcore.notification.fcm.data

import com.torlaria.gymup.appcore.notification.fcm.FcmHandler

class FcmHandlerImpl(
    private val tokenHandler: TokenHandler,
    private val pushHandler: PushHandler,
) : FcmHandler {

    override fun start() {
        tokenHandler.start()
        pushHandler.start()
    }
}
