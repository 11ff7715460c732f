/*
 * Supplies a TooltipManager from the Koin scope of the given component, using the optional
 * qualifier and parameters; each invocation performs its own lookup.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.education.domain.TooltipManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ThExerciseTooltipManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> TooltipManager by ({
    callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
})
