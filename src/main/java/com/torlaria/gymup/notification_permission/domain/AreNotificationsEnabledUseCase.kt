/*
 * Reports whether notifications are enabled by asking the notification permission repository on
 * each call.
 */
package com.torlaria.gymup.notification_permission.domain

class AreNotificationsEnabledUseCase(
    private val notificationPermissionRepo: NotificationPermissionRepo,
) {
    fun execute(): Boolean {
        return notificationPermissionRepo.areNotificationsEnabled()
    }
}
