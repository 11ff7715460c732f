/*
 * Notification importance level carried by Notif; it is DEFAULT unless a caller requests MAX.
 */
package com.torlaria.gymup.appcore.notification.showing

enum class Priority {
    DEFAULT, MAX
}
