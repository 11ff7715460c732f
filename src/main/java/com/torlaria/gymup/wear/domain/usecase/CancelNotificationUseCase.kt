/*
 * Delegates to NotificationService.cancelCurrentNotification, so callers can drop the exercise
 * notification without holding the service.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.wear.domain.service.NotificationService

class CancelNotificationUseCase(
    private val notificationService: NotificationService
) {
    operator fun invoke() {
        notificationService.cancelCurrentNotification()
    }
}
