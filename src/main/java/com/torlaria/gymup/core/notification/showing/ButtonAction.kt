/*
 * Text and optional deeplink for one button on a notification.
 */
package com.torlaria.gymup.core.notification.showing

data class ButtonAction(
    val buttonText: String,
    val deeplink: String?
)
