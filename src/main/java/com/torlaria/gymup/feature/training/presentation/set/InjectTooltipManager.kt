/*
 * Obtains the TooltipManager from the Koin scope belonging to the wrapped component at invoke
 * time, handing over the stored qualifier and parameters; every call performs a new lookup because
 * nothing is kept between calls.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.education.domain.TooltipManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectTooltipManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<TooltipManager> {

    override fun invoke(): TooltipManager = callbacks.getKoinScope().get(qualifier, parameters)
}
