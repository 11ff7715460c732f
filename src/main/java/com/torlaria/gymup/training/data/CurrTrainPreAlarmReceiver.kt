/*
 * Handles the pre-alarm broadcast by running the same alarm check as the main alarm receiver, with
 * its own source tag.
 */
package com.torlaria.gymup.training.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torlaria.gymup.feature.training.domain.usecase.CheckAllAlarmsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class CurrTrainPreAlarmReceiver : BroadcastReceiver(), KoinComponent {
    private val checkAllAlarmsUseCase: CheckAllAlarmsUseCase by inject()

    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("received pre alarm broadcast")
        // Only this tag differs from CurrTrainAlarmReceiver, so both broadcasts go through one
        // check.
        checkAllAlarmsUseCase.execute("alarmManager_preAlarm")
    }
}
