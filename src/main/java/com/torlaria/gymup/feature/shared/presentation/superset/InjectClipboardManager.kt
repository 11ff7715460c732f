/*
 * Wraps a Koin lookup of ClipboardManager as a function with no arguments, so the lookup runs only
 * when the function is called.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [ClipboardManager] dependency.
 */
class InjectClipboardManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ClipboardManager {
    /**
     * Delegates to Scope.get with the stored qualifier and parameter supplier. When either is
     * null, Koin uses the default definition and passes no parameters.
     */
    override fun invoke(): ClipboardManager =
        callbacks.getKoinScope().get(ClipboardManager::class, qualifier, parameters)
}
