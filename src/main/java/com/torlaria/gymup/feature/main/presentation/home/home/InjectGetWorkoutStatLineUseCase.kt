/*
 * Supplies GetWorkoutStatLineUseCase by asking the Koin scope of the held component; as a
 * Function0 it fits any () -> GetWorkoutStatLineUseCase parameter.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides GetWorkoutStatLineUseCase from the Koin scope of the given component
 */
class InjectGetWorkoutStatLineUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<GetWorkoutStatLineUseCase> {
    /**
     * The scope is fetched on each call, not captured when the object is built.
     */
    override fun invoke(): GetWorkoutStatLineUseCase =
        callbacks.getKoinScope().get(GetWorkoutStatLineUseCase::class, qualifier, function)
}
