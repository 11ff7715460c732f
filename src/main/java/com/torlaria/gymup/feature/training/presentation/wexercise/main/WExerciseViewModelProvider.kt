/*
 * Resolves WExerciseViewModel through Koin's resolveViewModel, using the fragment's Koin scope and
 * the ViewModelStore of whatever owner ownerProducer returns. Each invocation reruns the
 * producers, so the owner, extras and parameters are read at call time.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class WExerciseViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        // Without an extras producer, the fragment's default creation extras are used, and these
        // carry its arguments into SavedStateHandle-based view models.
        return resolveViewModel(
            WExerciseViewModel::class,
            ownerProducer().viewModelStore,
            extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
