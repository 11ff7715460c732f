/*
 * Lets callers obtain ProfileManager through a function that queries the Koin scope of the given
 * ComponentCallbacks each time it runs.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ProfileManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> ProfileManager {
    /**
     * A null qualifier selects the default binding, and a null parameter function means no
     * injection parameters are supplied.
     */
    override fun invoke(): ProfileManager = callbacks.getKoinScope()
        .get(ProfileManager::class, qualifier, function)
}
