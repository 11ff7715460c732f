/*
 * Resolves BParamRepo through Koin from the component's scope; as a Function0 the instance can
 * stand wherever a () -> BParamRepo is expected.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides BParamRepo from the Koin scope of the given component
 */
class InjectBParamRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<BParamRepo> {
    /**
     * If Koin has no matching definition, get throws instead of returning null.
     */
    override fun invoke(): BParamRepo =
        callbacks.getKoinScope().get(BParamRepo::class, qualifier, function)
}
