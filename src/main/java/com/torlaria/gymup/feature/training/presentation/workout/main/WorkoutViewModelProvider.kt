/*
 * Builds WorkoutViewModel through Koin's resolveViewModel each time it is invoked, so a fragment
 * can pass it as a lazy ViewModel producer. A FragmentOwnerProvider matches the ownerProducer
 * type, and the result is returned typed as plain ViewModel.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

/// Создает WorkoutViewModel через Koin; без своих extras берутся extras фрагмента по умолчанию.
class WorkoutViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The ViewModel goes into the store of the owner that ownerProducer returns, while its
        // dependencies come from the fragment's Koin scope, and the two need not belong to the
        // same component.
        return resolveViewModel<WorkoutViewModel>(
            /* clazz = */ WorkoutViewModel::class,
            /* owner = */ ownerProducer().viewModelStore,
            /* key = */ null,
            /* extras = */ extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            /* qualifier = */ qualifier,
            /* scope = */ fragment.getKoinScope(),
            /* params = */ parameters
        )
    }
}
