/*
 * Resolves MainActivityDebugHelper from the Koin scope of the given component whenever this
 * function object is invoked.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MainActivityDebugHelperInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> MainActivityDebugHelper {
    /**
     * No caching occurs here. Each invoke performs a fresh scope query with the stored qualifier
     * and parameters.
     */
    override fun invoke(): MainActivityDebugHelper = callbacks.getKoinScope()
        .get(MainActivityDebugHelper::class, qualifier, function)
}
