/*
 * Provides CurrentUserManager through a function object that looks it up in the component's Koin
 * scope each time it is called.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CurrentUserManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> CurrentUserManager {
    /**
     * The optional qualifier distinguishes between several definitions of the same type, and the
     * optional function supplies injection parameters.
     */
    override fun invoke(): CurrentUserManager = callbacks.getKoinScope()
        .get(CurrentUserManager::class, qualifier, function)
}
