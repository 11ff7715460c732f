/*
 * Provides ProfileManager as a function called on demand, holding only what Koin needs for the
 * lookup: the component, an optional qualifier and an optional parameters producer.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/// Достает ProfileManager из Koin-скоупа переданного компонента.
class ProfileManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ProfileManager {
    /**
     * A null qualifier or a null parameters producer is passed through to Koin as is.
     */
    override fun invoke(): ProfileManager {
        return callbacks.getKoinScope().get<ProfileManager>(ProfileManager::class, qualifier, parameters)
    }
}
