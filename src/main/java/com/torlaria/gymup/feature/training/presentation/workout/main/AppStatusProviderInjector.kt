/*
 * Exposes AppStatusProvider resolution as a function value, which delays the Koin lookup until
 * invoke and keeps no reference to the resolved instance.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/// Достает AppStatusProvider из Koin-скоупа переданного компонента.
class AppStatusProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> AppStatusProvider {
    /**
     * Each call goes through the scope of callbacks at that moment and passes the stored qualifier
     * and parameters to Koin's get.
     */
    override fun invoke(): AppStatusProvider {
        return callbacks.getKoinScope().get<AppStatusProvider>(AppStatusProvider::class, qualifier, parameters)
    }
}
