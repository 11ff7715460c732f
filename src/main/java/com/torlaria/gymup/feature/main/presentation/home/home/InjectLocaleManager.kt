/*
 * Resolves LocaleManager from the Koin scope tied to a component, passing the stored qualifier and
 * parameter supplier through.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.locale.LocaleManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides LocaleManager from the Koin scope of the given component
 */
class InjectLocaleManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<LocaleManager> {
    /**
     * If no definition matches the type and qualifier, get throws rather than returning null.
     */
    override fun invoke(): LocaleManager =
        callbacks.getKoinScope().get(LocaleManager::class, qualifier, function)
}
