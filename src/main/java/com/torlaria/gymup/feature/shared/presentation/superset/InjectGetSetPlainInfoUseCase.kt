/*
 * Gives callers a function that returns a GetSetPlainInfoUseCase obtained from Koin at the moment
 * of the call rather than at creation.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.GetSetPlainInfoUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [GetSetPlainInfoUseCase] dependency.
 */
class InjectGetSetPlainInfoUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> GetSetPlainInfoUseCase {
    /**
     * The parameters lambda, if present, is handed to Koin at resolution time, so values it
     * captures are read when invoke runs.
     */
    override fun invoke(): GetSetPlainInfoUseCase =
        callbacks.getKoinScope().get(GetSetPlainInfoUseCase::class, qualifier, parameters)
}
