/*
 * Supplies ListenNoteChangeUseCase from the Koin scope attached to a component, forwarding the
 * optional qualifier and parameter supplier unchanged.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides ListenNoteChangeUseCase from the Koin scope of the given component
 */
class InjectListenNoteChangeUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ListenNoteChangeUseCase> {
    /**
     * Parameters reach Koin as a supplier rather than being evaluated here, and a null supplier
     * means none are passed.
     */
    override fun invoke(): ListenNoteChangeUseCase =
        callbacks.getKoinScope().get(ListenNoteChangeUseCase::class, qualifier, function)
}
