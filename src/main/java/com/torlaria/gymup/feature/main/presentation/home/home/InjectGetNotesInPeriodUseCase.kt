/*
 * Supplies GetNotesInPeriodUseCase by asking the Koin scope of the held component, using the
 * stored qualifier and parameter supplier.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesInPeriodUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides GetNotesInPeriodUseCase from the Koin scope of the given component
 */
class InjectGetNotesInPeriodUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<GetNotesInPeriodUseCase> {
    /**
     * A null qualifier selects the unqualified definition, and a missing definition makes get
     * throw.
     */
    override fun invoke(): GetNotesInPeriodUseCase =
        callbacks.getKoinScope().get(GetNotesInPeriodUseCase::class, qualifier, function)
}
