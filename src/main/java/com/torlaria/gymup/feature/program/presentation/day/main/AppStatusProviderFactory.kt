/*
 * Supplies an AppStatusProvider on demand by looking it up in the Koin scope of the given
 * ComponentCallbacks, using the stored qualifier and parameters.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppStatusProviderFactory(
    private val callbacks : ComponentCallbacks,
    private val qualifier : Qualifier?,
    private val parameters : (() -> ParametersHolder)?
) : Function0<AppStatusProvider> {

    override fun invoke() : AppStatusProvider {
        // The lookup runs on every invoke, and nothing is cached in this class.
        return callbacks.getKoinScope().get(AppStatusProvider::class, qualifier, parameters)
    }
}
