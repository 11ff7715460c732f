/*
 * Resolves WorkoutInfoAeViewModel through Koin when invoked. It gets the ViewModelStore from the
 * owner producer, chooses the creation extras and takes the fragment's Koin scope. It then passes
 * these, with the qualifier and parameters, to resolveViewModel with no key.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

internal class WorkoutInfoAeViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> WorkoutInfoAeViewModel {

    override operator fun invoke(): WorkoutInfoAeViewModel {
        val owner = ownerProducer()
        // Extras come from the optional producer; if that producer is absent or returns null, the
        // fragment's default creation extras are used.
        val extras = extrasProducer?.invoke()
            ?: fragment.defaultViewModelCreationExtras

        val scope = fragment.getKoinScope()

        return resolveViewModel(
            vmClass = WorkoutInfoAeViewModel::class,
            viewModelStore = owner.viewModelStore,
            key = null,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters
        )
    }
}
