/*
 * Acts as a deferred provider for AlarmService, fetched from the component's Koin scope whenever
 * the function is invoked.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.alarm.AlarmService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AlarmServiceInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> AlarmService {
    /**
     * The qualifier and parameter factory are forwarded unchanged, so the same constructor
     * arguments always target the same definition.
     */
    override fun invoke(): AlarmService = callbacks.getKoinScope()
        .get(AlarmService::class, qualifier, function)
}
