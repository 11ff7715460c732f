/*
 * Resolves a BillingAggregatorRepo from the Koin scope of the held ComponentCallbacks on each
 * invoke, and passes the optional qualifier and parameter definition straight to the lookup.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.purchase.domain.BillingAggregatorRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class BillingAggregatorRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    /**
     * Fails if no matching definition is bound in that scope.
     */
    override fun invoke(): BillingAggregatorRepo {
        return callbacks.getKoinScope().get(BillingAggregatorRepo::class, qualifier, parameters)
    }
}
