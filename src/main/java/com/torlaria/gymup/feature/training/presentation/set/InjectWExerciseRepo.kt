/*
 * Resolves the WExerciseRepo from the component's Koin scope whenever invoke runs, forwarding the
 * stored qualifier and parameters; no reference is retained, so each call goes back to Koin for
 * the instance.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectWExerciseRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<WExerciseRepo> {

    override fun invoke(): WExerciseRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
