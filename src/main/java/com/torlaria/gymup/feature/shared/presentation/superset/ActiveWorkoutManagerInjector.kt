/*
 * Supplies an ActiveWorkoutManager on demand by asking the Koin scope of the given Android
 * component for it, so the lookup can be passed around as a plain function.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ActiveWorkoutManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> ActiveWorkoutManager {
    override fun invoke(): ActiveWorkoutManager {
        // Resolves on every call using the optional qualifier and parameter factory, and Koin
        // throws if no matching definition exists.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
