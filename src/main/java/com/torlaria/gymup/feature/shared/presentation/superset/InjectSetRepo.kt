/*
 * Wraps retrieval of a SetRepo from Koin in a function object, so the repository is fetched only
 * on call.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [SetRepo] dependency.
 */
class InjectSetRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> SetRepo {
    /**
     * Every call repeats the scope lookup; a null qualifier means the unqualified SetRepo
     * definition is used.
     */
    override fun invoke(): SetRepo =
        callbacks.getKoinScope().get(SetRepo::class, qualifier, parameters)
}
