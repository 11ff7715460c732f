/*
 * Looks up a ProfileRepo in the Koin scope of the stored ComponentCallbacks at invoke time; the
 * optional qualifier picks among bindings, and the parameters go to the matching definition.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.profile.domain.ProfileRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ProfileRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    override fun invoke(): ProfileRepo {
        return callbacks.getKoinScope().get(ProfileRepo::class, qualifier, parameters)
    }
}
