/*
 * Supplies a LocaleManager from the Koin scope of the given ComponentCallbacks, resolving it only
 * when the function is invoked.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.locale.LocaleManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LocaleManagerFactory(
    private val callbacks : ComponentCallbacks,
    private val qualifier : Qualifier?,
    private val parameters : (() -> ParametersHolder)?
) : Function0<LocaleManager> {

    override fun invoke() : LocaleManager {
        // The qualifier and parameters may be null and pass straight through; the lookup repeats
        // on every call.
        return callbacks.getKoinScope().get(LocaleManager::class, qualifier, parameters)
    }
}
