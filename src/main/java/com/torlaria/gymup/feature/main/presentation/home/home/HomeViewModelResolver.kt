/*
 * Looks up or creates HomeViewModel in a supplied owner's ViewModelStore, with Koin resolving it
 * against the fragment's scope; as a Function0 it fits any () -> HomeViewModel slot.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

/**
 * Resolves HomeViewModel from the fragment's Koin scope, falling back to the
 * fragment's default creation extras when none are produced
 */
class HomeViewModelResolver(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: ParametersDefinition?
) : Function0<HomeViewModel> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): HomeViewModel {
        // The owner is produced on every call, so the store used is whichever one the producer
        // returns at that moment.
        val viewModelStore = ownerProducer().viewModelStore
        // A null producer and a producer that returns null both fall back to the fragment's
        // defaults.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            HomeViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
