/*
 * Builds WorkoutResultsViewModel through Koin when invoked, which suits a lazy delegate. It takes
 * the view model store from the owner producer and chooses the creation extras. It then hands the
 * qualifier, the parameters and the fragment's Koin scope to resolveViewModel, so the resulting
 * instance is held in that store.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

public class WorkoutResultsViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> WorkoutResultsViewModel {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): WorkoutResultsViewModel {
        // ownerProducer is called on every invoke, so the owner must be available by the time the
        // view model is first requested.
        val viewModelStore = ownerProducer().viewModelStore
        // Fall back to the fragment's own extras when no producer is given
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            WorkoutResultsViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
