/*
 * Defers fetching an EntityResHelper from Koin until invocation, acting as a plain function that
 * returns the dependency.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [EntityResHelper] dependency.
 */
class InjectEntityResHelper(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> EntityResHelper {
    /**
     * Each invoke resolves through getKoinScope on the held component. A missing EntityResHelper
     * definition surfaces as a Koin exception at call time.
     */
    override fun invoke(): EntityResHelper =
        callbacks.getKoinScope().get(EntityResHelper::class, qualifier, parameters)
}
