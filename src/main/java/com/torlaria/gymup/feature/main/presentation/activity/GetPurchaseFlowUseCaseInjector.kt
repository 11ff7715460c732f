/*
 * Turns a Koin scope query for GetPurchaseFlowUseCase into a callable, so consumers can depend on
 * a function rather than on Koin.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.purchase.domain.GetPurchaseFlowUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GetPurchaseFlowUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> GetPurchaseFlowUseCase {
    /**
     * Every invocation repeats the scope lookup with the stored qualifier and parameter factory,
     * and Koin's rules decide the instance returned.
     */
    override fun invoke(): GetPurchaseFlowUseCase = callbacks.getKoinScope()
        .get(GetPurchaseFlowUseCase::class, qualifier, function)
}
