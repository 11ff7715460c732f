/*
 * Resolves WorkoutResultsViewModel through Koin each time it is invoked. It uses the view model
 * store of the owner that ownerProducer supplies, together with the fragment's Koin scope.
 */
package com.torlaria.gymup.training.presentation.workout_results

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.torlaria.gymup.feature.training.presentation.workout.results.WorkoutResultsViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WorkoutResultsViewModelResolver(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> WorkoutResultsViewModel {
    override fun invoke(): WorkoutResultsViewModel {
        // Creation extras come from extrasProducer when one is given, and otherwise from the
        // fragment's defaults. The qualifier and parameters pass through unchanged. Because the
        // instance lives in the owner's view model store, repeated calls with the same owner
        // return the existing view model instead of creating a new one.
        return resolveViewModel(
            WorkoutResultsViewModel::class,
            ownerProducer().viewModelStore,
            null,
            extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
