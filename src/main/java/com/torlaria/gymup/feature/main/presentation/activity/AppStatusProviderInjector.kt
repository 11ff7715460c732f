/*
 * Exposes an AppStatusProvider as a zero-argument function whose body queries the Koin scope
 * belonging to the supplied component callbacks.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppStatusProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> AppStatusProvider {
    /**
     * No instance is held here. Whether repeated calls yield one object depends on how the Koin
     * module defines it.
     */
    override fun invoke(): AppStatusProvider = callbacks.getKoinScope()
        .get(AppStatusProvider::class, qualifier, function)
}
