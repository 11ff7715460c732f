/*
 * Fetches ProfileManager through Koin from the scope of the held component, forwarding an optional
 * qualifier and parameter supplier.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides ProfileManager from the Koin scope of the given component
 */
class InjectProfileManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ProfileManager> {
    /**
     * Each call looks the scope up again, so whether the result is shared depends on the Koin
     * definition.
     */
    override fun invoke(): ProfileManager =
        callbacks.getKoinScope().get(ProfileManager::class, qualifier, function)
}
