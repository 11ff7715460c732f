/*
 * Returns areNotificationsEnabled() as is; the service's channel check and showing-possible check
 * are not consulted here.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.wear.domain.service.NotificationPermissionService

class AreNotificationsEnabledUseCase(
    private val notificationPermissionService: NotificationPermissionService
) {
    operator fun invoke(): Boolean {
        return notificationPermissionService.areNotificationsEnabled()
    }
}
