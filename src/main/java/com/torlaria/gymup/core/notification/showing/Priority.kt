/*
 * Priority levels a Notif can carry; Notif defaults to DEFAULT.
 */
package com.torlaria.gymup.core.notification.showing

enum class Priority {
    DEFAULT,
    MAX
}
