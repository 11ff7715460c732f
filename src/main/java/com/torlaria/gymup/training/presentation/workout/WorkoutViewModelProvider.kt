/*
 * Lazily obtains the WorkoutViewModel for a fragment through Koin, and lets the caller choose
 * which ViewModelStoreOwner holds it. The owner and extras producers are only called on invoke,
 * not at construction.
 */
package com.torlaria.gymup.training.presentation.workout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class WorkoutViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier? = null,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)? = null,
    private val parameters: ParametersDefinition? = null
) : () -> WorkoutViewModel {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): WorkoutViewModel {
        // Instances are cached per owner store, so passing a parent owner shares the model with
        // others that use that store.
        val owner = ownerProducer()
        // Without a producer, or when it yields nothing, the fragment's default extras are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // The fragment's Koin scope resolves the view model's own dependencies.
        val scope = fragment.getKoinScope()
        return resolveViewModel(
            WorkoutViewModel::class,
            owner.viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters
        )
    }
}
