/*
 * Packages the Koin retrieval of GooglePlayBillingProvider as a function type, resolving against
 * the scope tied to the supplied ComponentCallbacks each time.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GooglePlayBillingProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> GooglePlayBillingProvider {
    /**
     * The class type, qualifier and parameter factory together form the lookup key; passing null
     * for either optional argument falls back to Koin's defaults.
     */
    override fun invoke(): GooglePlayBillingProvider = callbacks.getKoinScope()
        .get(GooglePlayBillingProvider::class, qualifier, function)
}
