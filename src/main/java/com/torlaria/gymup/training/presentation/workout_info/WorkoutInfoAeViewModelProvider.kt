/*
 * Builds the WorkoutInfoAeViewModel through Koin on demand, placing it in the store of the owner
 * returned by ownerProducer and resolving it from the fragment's Koin scope with the given
 * qualifier and parameters.
 */
package com.torlaria.gymup.training.presentation.workout_info

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class WorkoutInfoAeViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ViewModel {
    override operator fun invoke(): ViewModel {
        // The store comes from ownerProducer rather than the fragment, so the caller decides which
        // owner keeps the view model.
        val store = ownerProducer().viewModelStore
        // Without an extrasProducer, the fragment's default creation extras are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val koinScope = fragment.getKoinScope()
        return resolveViewModel(
            vmClass = WorkoutInfoAeViewModel::class,
            viewModelStore = store,
            extras = extras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters,
        )
    }
}
