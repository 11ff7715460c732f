package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.wear.domain.WearRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckAllAlarmsUseCase(
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val alarmRepo: AlarmRepo,
    private val wearRepo: WearRepo,
    private val pushRepo: PushRepo,
    private val prefRepo: PrefRepo,
    private val analyticRepo: AnalyticRepo,
    private val startMainAlarmUseCase: StartMainAlarmUseCase,
    private val startPreAlarmUseCase: StartPreAlarmUseCase
) {

    /**
     * The method checks if there was an alarm or pre-alarm in the past.
     * If it was there, then we launch it manually.
     * Returns: true - there is time in the future to wait for an alarm
     */
    fun execute(segment: String?): Boolean {
        // The main alarm takes precedence. A pending pre-alarm is handled only when no main alarm
        // is pending. The return value does not depend on whether anything fired.
        if (activeWorkoutRepo.isAlarmSetAndNotHandledInPast()) {
            analyticRepo.logEvent("alarm_wakeUp_foundMoment", segment)
            if (alarmIfNecessary() && segment == "activity_mainAlarm_workaround") {
                analyticRepo.logEvent("alarm_wakeUp_workaround", segment)
            }
        } else if (activeWorkoutRepo.isPreAlarmSetAndNotHandledInPast()) {
            analyticRepo.logEvent("alarm_wakeUp_foundMoment", segment)
            preAlarmIfNecessary()
        }
        return activeWorkoutRepo.isAlarmCanHappenInFuture()
    }

    /**
     * Method to process alarm if alarm is being waited for and not handled yet
     * Returns: true - alarm is fired
     */
    private fun alarmIfNecessary(): Boolean {
        // The handled time is stored before the other checks. An alarm with no active workout, or
        // one the user is not expecting, is still marked handled and never fires later. The
        // pre-alarm is cleared so it cannot fire after the main alarm.
        if (activeWorkoutRepo.getLastHandledAlarmTime() == activeWorkoutRepo.getAlarmTime())
            return false

        activeWorkoutRepo.setLastHandledAlarmTime(activeWorkoutRepo.getAlarmTime())
        activeWorkoutRepo.setPreAlarmTime(null)

        if (activeWorkoutRepo.getActiveWorkout() == null) {
            return false
        }
        // The notification is refreshed even when no signal will sound.
        if (pushRepo.getActiveNotification() != null) {
            pushRepo.updateMainNotification(activeWorkoutRepo)
        }
        if (activeWorkoutRepo.isUserExpectingSignal().not()) {
            return false
        }

        // This records lateness. Example: an alarm due at 10:00:00.000 and handled at 10:00:02.500
        // stores 2500 ms.
        activeWorkoutRepo.getAlarmTime()?.let {
            alarmRepo.setDiffAlarmTime(System.currentTimeMillis() - it)
        }

        startMainAlarmUseCase.execute()

        val byWearSound = prefRepo.getBoolean("alarm_byWearSound", true)
        val byWearVibration = prefRepo.getBoolean("alarm_byWearVibration", true)
        // The watch push needs at least one watch option and a watch seen online. It runs on IO
        // without being awaited, so true is returned regardless of its outcome.
        if ((byWearSound || byWearVibration) && wearRepo.wearWasOnline) {
            CoroutineScope(Dispatchers.IO).launch {
                wearRepo.pushAlarmToWear(byWearSound, byWearVibration)
            }
        }
        return true
    }

    /**
     * Method to handle pre-alarm if it is being waited for and not handled yet
     * Returns: true - pre-alarm is fired
     */
    private fun preAlarmIfNecessary(): Boolean {
        // This uses the same dedupe as the main alarm, marking the pre-alarm handled before the
        // workout and expectation checks.
        if (activeWorkoutRepo.getLastHandledPreAlarmTime() == activeWorkoutRepo.getPreAlarmTime()) {
            return false
        }

        activeWorkoutRepo.setLastHandledPreAlarmTime(activeWorkoutRepo.getPreAlarmTime())
        if (activeWorkoutRepo.getActiveWorkout() == null) {
            return false
        }

        if (activeWorkoutRepo.isUserExpectingSignal().not()) {
            return false
        }

        startPreAlarmUseCase.execute()
        return true
    }
}
