/*
 * Handles the broadcast for the preparatory workout alarm. It mirrors MainAlarmReceiver and
 * forwards the event to the Koin-provided AlarmService.
 */
package com.torlaria.gymup.appcore.alarm.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.alarm.AlarmType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Получатель уведомления о срабатывании подготовительного будильника тренировки
 */
internal class PreAlarmReceiver : BroadcastReceiver(), KoinComponent {
    private val alarmService: AlarmService by inject()

    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("received pre alarm broadcast")
        // Only the AlarmType differs from MainAlarmReceiver, and the intent's extras and the
        // context are ignored. The service gets PREPARATORY_ALARM whatever the intent carries.
        alarmService.regAlarmEvent(AlarmType.PREPARATORY_ALARM)
    }
}
