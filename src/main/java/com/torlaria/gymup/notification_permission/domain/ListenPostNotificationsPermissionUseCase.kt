/*
 * Exposes the repository's post-notification permission as a StateFlow, so callers can read the
 * current value and observe later changes.
 */
package com.torlaria.gymup.notification_permission.domain

import kotlinx.coroutines.flow.StateFlow

class ListenPostNotificationsPermissionUseCase(
    private val notificationPermissionRepo: NotificationPermissionRepo,
) {
    fun execute(): StateFlow<Boolean> {
        return notificationPermissionRepo.listenPostNotificationPermission()
    }
}
