/*
 * Posts a notification for one exercise, or cancels the current one.
 */
package com.torlaria.gymup.wear.domain.service

import com.torlaria.gymup.common.domain.WearWExercise

interface NotificationService {
    fun postNotification(wearWExercise: WearWExercise)
    fun cancelCurrentNotification()
}
