package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/// Достает ClipboardManager из Koin-скоупа переданного компонента.
class ClipboardManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ClipboardManager {
    /**
     * The scope is looked up per call from callbacks. Holding this injector does not keep a
     * resolved ClipboardManager alive between calls.
     */
    override fun invoke(): ClipboardManager {
        // Resolution fails with a Koin exception when no ClipboardManager matches the qualifier.
        // The optional parameters producer is forwarded unchanged.
        return callbacks.getKoinScope().get<ClipboardManager>(ClipboardManager::class, qualifier, parameters)
    }
}
