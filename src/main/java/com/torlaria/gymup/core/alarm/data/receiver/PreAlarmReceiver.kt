/*
 * Turns a preparatory alarm broadcast into a PREPARATORY_ALARM event on the Koin-injected
 * AlarmService, ignoring the intent's content.
 */
package com.torlaria.gymup.core.alarm.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torlaria.gymup.core.alarm.AlarmService
import com.torlaria.gymup.core.alarm.AlarmType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class PreAlarmReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Lazy Koin lookup, made on first access in onReceive, so Koin must be started by then.
     */
    private val alarmService: AlarmService by inject()

    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("received pre alarm broadcast")
        alarmService.regAlarmEvent(AlarmType.PREPARATORY_ALARM)
    }
}
