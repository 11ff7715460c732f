/*
 * Declares the contract for exchanging workouts, alarms and messages with a wear device; only the
 * two suspend pushes return a PushToWearResult.
 */
package com.torlaria.gymup.feature.wear.domain

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.google.android.gms.wearable.MessageEvent

interface WearService {
    val lastWearWorkoutId: Long?
    val wearWasOnline: Boolean
    /**
     * Both parameters have defaults, so a bare call passes null and false.
     */
    fun findAndSendWorkoutToWear(wExercise: WExercise? = null, checkAutoForward: Boolean = false)
    fun closeWearApp()
    fun registerIncomingMessage(messageEvent: MessageEvent)

    suspend fun pushWorkoutToWear(wExercise: WExercise, weightUnit: Int, distanceUnit: Int): PushToWearResult
    suspend fun pushAlarmToWear(playSound: Boolean, vibrate: Boolean): PushToWearResult
}
