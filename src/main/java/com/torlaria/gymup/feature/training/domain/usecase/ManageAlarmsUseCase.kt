/*
 * Listens for alarm events and runs the alarm check for each one, passing a string tag that names
 * the alarm type. Each execute() call launches a new collector on a fresh IO-dispatcher scope and
 * first cancels the previous one if it is still active, so repeated calls keep a single listener.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.alarm.AlarmType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ManageAlarmsUseCase(
    private val alarmService: AlarmService,
    private val checkAllAlarmsUseCase: CheckAllAlarmsUseCase,
) {
    /**
     * Held so that the next execute() call can cancel the earlier collector.
     */
    private var listenAlarmsJob: Job? = null

    fun execute() {
        if (listenAlarmsJob?.isActive == true) listenAlarmsJob?.cancel()
        listenAlarmsJob = alarmService.alarmEventsFlow
            .onEach { alarmType ->
                checkAllAlarmsUseCase.execute(
                    when (alarmType) {
                        AlarmType.MAIN_ALARM -> "alarmManager_mainAlarm"
                        AlarmType.PREPARATORY_ALARM -> "alarmManager_preAlarm"
                    }
                )
            }.launchIn(CoroutineScope(Dispatchers.IO))
    }
}
