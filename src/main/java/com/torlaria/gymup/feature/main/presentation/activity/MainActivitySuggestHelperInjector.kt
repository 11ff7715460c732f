/*
 * Wraps retrieval of MainActivitySuggestHelper from the component's Koin scope in a zero-argument
 * function, so it can be obtained lazily.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MainActivitySuggestHelperInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> MainActivitySuggestHelper {
    /**
     * Delegates straight to the scope's get, forwarding the stored qualifier and the optional
     * parameter factory on every call.
     */
    override fun invoke(): MainActivitySuggestHelper = callbacks.getKoinScope()
        .get(MainActivitySuggestHelper::class, qualifier, function)
}
