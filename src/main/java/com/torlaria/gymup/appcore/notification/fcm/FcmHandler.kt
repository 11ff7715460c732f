/*
 * Offers a single entry point that starts push-message handling.
 */
package com.torlaria.gymup.appcore.notification.fcm

interface FcmHandler {
    fun start()
}
