/*
 * Gives deferred access to MainActivityNavigateHelper by performing a Koin scope lookup for the
 * supplied component at call time.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MainActivityNavigateHelperInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> MainActivityNavigateHelper {
    /**
     * Because nothing is resolved in the constructor, the definition only has to exist in Koin
     * when invoke first runs.
     */
    override fun invoke(): MainActivityNavigateHelper = callbacks.getKoinScope()
        .get(MainActivityNavigateHelper::class, qualifier, function)
}
