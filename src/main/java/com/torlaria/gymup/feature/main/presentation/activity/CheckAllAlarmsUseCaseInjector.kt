package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.CheckAllAlarmsUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves CheckAllAlarmsUseCase lazily through Koin, using the scope attached to the given
 * ComponentCallbacks rather than a global lookup.
 */
class CheckAllAlarmsUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> CheckAllAlarmsUseCase {
    /**
     * The lookup happens at invocation time, so constructing this injector never touches Koin and
     * cannot fail on a missing definition.
     */
    override fun invoke(): CheckAllAlarmsUseCase = callbacks.getKoinScope()
        .get(CheckAllAlarmsUseCase::class, qualifier, function)
}
