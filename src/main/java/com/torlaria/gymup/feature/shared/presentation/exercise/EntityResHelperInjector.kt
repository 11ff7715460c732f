/*
 * Supplies an EntityResHelper on demand by resolving it from the Koin scope of the given Android
 * component, with the optional qualifier and parameter supplier passed through.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.shared.domain.EntityResHelper

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EntityResHelperInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<EntityResHelper> {

    override fun invoke(): EntityResHelper {
        return callbacks.getKoinScope().get(EntityResHelper::class, qualifier, parameters)
    }
}
