/*
 * Handles the broadcast for the main workout alarm. It does no work of its own and passes the
 * event to the shared AlarmService as MAIN_ALARM.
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
 * Получатель уведомления о срабатывании главного будильника тренировки
 */
internal class MainAlarmReceiver : BroadcastReceiver(), KoinComponent {
    /**
     * Koin resolves this lazily on first access, so the alarm module must be loaded before the
     * first broadcast arrives.
     */
    private val alarmService: AlarmService by inject()

    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("received pre alarm broadcast")
        alarmService.regAlarmEvent(AlarmType.MAIN_ALARM)
    }
}
