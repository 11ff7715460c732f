/*
 * Keeps the exercise notification in step with the workout flow. Each emitted workout either posts
 * a notification for its current exercise or cancels the existing one.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import com.torlaria.gymup.wear.domain.service.NotificationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ManageNotificationByWorkoutUseCase(
    private val wearWorkoutRepo: WearWorkoutRepo,
    private val notificationService: NotificationService
) {
    /**
     * Handle of the running collector, replaced on each execute call.
     */
    private var listenWorkoutJob: Job? = null

    fun execute() {
        // Only one listener at a time: drop the previous one before starting anew
        if (listenWorkoutJob?.isActive == true)
            listenWorkoutJob?.cancel()

        // Collection runs on the IO dispatcher in a scope created here. It keeps going after
        // execute returns, until a later execute cancels it or the flow ends.
        listenWorkoutJob = wearWorkoutRepo.wearWorkoutFlow
            .onEach { wearWorkout ->
                wearWorkout?.wearWExercise?.let { wearWExercise ->
                    notificationService.postNotification(wearWExercise)
                } ?: notificationService.cancelCurrentNotification()
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }
}
