/*
 * Listens for messages from the phone and turns each one into watch-side effects: saving config
 * flags from workout data, vibrating and opening the workout screen, playing alarm feedback, or
 * closing the app. execute() starts collecting the repository's message flow on an IO coroutine.
 * Calling it again cancels the earlier collection before starting a new one, so only one listener
 * runs. The stored job is the only state the methods share.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.common.domain.WearWorkoutResponse
import com.torlaria.gymup.wear.domain.model.PhoneMessage
import com.torlaria.gymup.wear.domain.model.PhoneMessage.AlarmPush
import com.torlaria.gymup.wear.domain.model.PhoneMessage.Close
import com.torlaria.gymup.wear.domain.model.PhoneMessage.Unknown
import com.torlaria.gymup.wear.domain.model.PhoneMessage.WorkoutPush
import com.torlaria.gymup.wear.domain.model.PhoneMessage.WorkoutResponse
import com.torlaria.gymup.wear.domain.repository.ConfigRepo
import com.torlaria.gymup.wear.domain.repository.PhoneMessageRepo
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import com.torlaria.gymup.wear.domain.service.AlarmService
import com.torlaria.gymup.wear.domain.service.NavigationService
import com.torlaria.gymup.wear.domain.service.NotificationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ManagePhoneMessageUseCase(
    private val phoneMessageRepo: PhoneMessageRepo,
    private val wearWorkoutRepo: WearWorkoutRepo,
    private val configRepo: ConfigRepo,
    private val notificationService: NotificationService,
    private val navigationService: NavigationService,
    private val alarmService: AlarmService
) {

    private var listenMessageJob: Job? = null

    fun execute() {
        // Without this cancel, a repeat call would leave two collectors running and every message
        // would be handled twice.
        if (listenMessageJob?.isActive == true) listenMessageJob?.cancel()

        // Each call builds a new scope that nothing else holds, so this job is the only handle for
        // stopping the collection.
        listenMessageJob = phoneMessageRepo.phoneMessages
            .onEach { phoneMessage ->
                handleIncomingMessage(phoneMessage)
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    private suspend fun handleIncomingMessage(phoneMessage: PhoneMessage) {
        when (phoneMessage) {
            is WorkoutPush -> {
                handleWearWorkoutResponse(phoneMessage.wearWorkoutResponse)

                // The config is updated first. Vibration and navigation happen only if the workout
                // flow's first value is non-null, so an empty flow or a null workout ends handling
                // here.
                if (wearWorkoutRepo.wearWorkoutFlow.firstOrNull() == null) return

                alarmService.vibrate(100)
                navigationService.openWorkoutScreen()
            }
            is WorkoutResponse -> {
                handleWearWorkoutResponse(phoneMessage.wearWorkoutResponse)
            }
            is AlarmPush -> phoneMessage.wearAlarm
                ?.let {
                    // If the alarm gives no duration, vibration falls back to 100 ms. A null alarm
                    // skips both vibration and sound.
                    if (it.vibrate) alarmService.vibrate(it.vibrationDurationMs ?: 100)
                    if (it.playSound) alarmService.playSound()
                }
            Close -> {
                alarmService.vibrate(100)
                notificationService.cancelCurrentNotification()
                navigationService.closeApp()
            }
            Unknown -> { // do nothing
            }
        }
    }

    private fun handleWearWorkoutResponse(wearWorkoutResponse: WearWorkoutResponse?) {
        // A null response leaves both config flags unchanged.
        wearWorkoutResponse ?: return
        configRepo.run {
            pro = wearWorkoutResponse.pro
            prevOrNextExerciseAllowed = wearWorkoutResponse.prevOrNextExerciseAllowed
        }
    }
}
