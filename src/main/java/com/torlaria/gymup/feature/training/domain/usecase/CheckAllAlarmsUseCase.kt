/*
 * Fires a due main alarm or pre-alarm of the active workout once, if it has not yet been handled.
 * execute checks the main alarm first and falls through to the pre-alarm only when no main alarm
 * is pending. The helpers store the handled alarm time in ActiveWorkoutManager, so repeated checks
 * of the same moment do nothing. The result tells whether an alarm can still happen later.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.wear.domain.WearService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckAllAlarmsUseCase(
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val alarmService: AlarmService,
    private val wearService: WearService,
    private val prefProvider: PrefProvider,
    private val analyticManager: AnalyticManager,
    private val startMainAlarmUseCase: StartMainAlarmUseCase,
    private val startPreAlarmUseCase: StartPreAlarmUseCase
) {

    fun execute(segment: String?): Boolean {
        if (activeWorkoutManager.isAlarmSetAndNotHandledInPast()) {
            analyticManager.logEvent("alarm_wakeUp_foundMoment", segment)
            val handled = alarmIfNecessary()
            // The workaround event is logged only when this call actually fired the alarm and came
            // from that specific segment.
            if (handled && segment == "activity_mainAlarm_workaround") {
                analyticManager.logEvent("alarm_wakeUp_workaround", segment)
            }
        } else if (activeWorkoutManager.isPreAlarmSetAndNotHandledInPast()) {
            analyticManager.logEvent("alarm_wakeUp_foundMoment", segment)
            preAlarmIfNecessary()
        }

        // This is returned whether or not anything fired during this call.
        return activeWorkoutManager.isAlarmCanHappenInFuture()
    }

    private fun alarmIfNecessary(): Boolean {
        // Duplicates are caught by comparing times. The moment is marked as handled before the
        // checks below, so it counts as handled even when there is no active workout or no signal
        // is expected.
        if (activeWorkoutManager.lastHandledAlarmTime == activeWorkoutManager.alarmTime) {
            return false // this alarm moment was already handled
        }
        activeWorkoutManager.lastHandledAlarmTime = activeWorkoutManager.alarmTime
        // Clearing preAlarmTime drops any pending pre-alarm once the main alarm moment has been
        // handled.
        activeWorkoutManager.preAlarmTime = null
        activeWorkoutManager.activeWorkout ?: return false
        activeWorkoutManager.updateMainNotification("CheckAllAlarmsUseCase")

        if (!activeWorkoutManager.isUserExpectingSignal) {
            return false
        }
        activeWorkoutManager.alarmTime?.let {
            // Records how late the alarm is handled, in milliseconds after its scheduled time. For
            // example, scheduled at 10000 and handled at 10350 gives 350.
            alarmService.diffAlarmTime = System.currentTimeMillis() - it
        }
        startMainAlarmUseCase.execute()

        val alarmByWearSound = prefProvider.getBoolean("alarm_byWearSound", true)
        val alarmByWearVibration = prefProvider.getBoolean("alarm_byWearVibration", true)
        // The push to the wear device runs in a new coroutine on the IO dispatcher, so this method
        // returns true without waiting for it.
        if ((alarmByWearSound || alarmByWearVibration) && wearService.wearWasOnline) {
            CoroutineScope(Dispatchers.IO).launch {
                wearService.pushAlarmToWear(alarmByWearSound, alarmByWearVibration)
            }
        }
        return true
    }

    private fun preAlarmIfNecessary(): Boolean {
        if (activeWorkoutManager.lastHandledPreAlarmTime == activeWorkoutManager.preAlarmTime) {
            return false // this pre-alarm moment was already handled
        }
        // Same rule as the main alarm: the moment is marked before the workout and signal checks.
        activeWorkoutManager.lastHandledPreAlarmTime = activeWorkoutManager.preAlarmTime
        activeWorkoutManager.activeWorkout ?: return false

        if (!activeWorkoutManager.isUserExpectingSignal) {
            return false
        }
        startPreAlarmUseCase.execute()
        return true
    }
}
