/*
 * Fetches ProgramRepo through Koin from the scope of the held component; as a Function0 it fits
 * any () -> ProgramRepo slot.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides ProgramRepo from the Koin scope of the given component
 */
class InjectProgramRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ProgramRepo> {
    /**
     * The parameter supplier is passed to Koin uninvoked, and null means no parameters.
     */
    override fun invoke(): ProgramRepo =
        callbacks.getKoinScope().get(ProgramRepo::class, qualifier, function)
}
