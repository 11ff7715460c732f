/*
 * Handles the main alarm broadcast by running CheckAllAlarmsUseCase, tagged with the source of the
 * trigger.
 */
package com.torlaria.gymup.training.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torlaria.gymup.feature.training.domain.usecase.CheckAllAlarmsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Koin injection is lazy, so the use case is resolved at its first use in onReceive.
 */
class CurrTrainAlarmReceiver : BroadcastReceiver(), KoinComponent {
    private val checkAllAlarmsUseCase: CheckAllAlarmsUseCase by inject()

    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("received alarm broadcast")
        // The string marks this trigger, and the pre-alarm receiver passes its own tag.
        checkAllAlarmsUseCase.execute("alarmManager_mainAlarm")
    }
}
