/*
 * Supplies GetTrainerModeUseCase on demand by querying the Koin scope of the component passed in
 * at construction.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.user.domain.GetTrainerModeUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GetTrainerModeUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> GetTrainerModeUseCase {
    /**
     * Resolution is postponed until invoke, so the owning component's scope has to be usable by
     * the time this is first called.
     */
    override fun invoke(): GetTrainerModeUseCase = callbacks.getKoinScope()
        .get(GetTrainerModeUseCase::class, qualifier, function)
}
