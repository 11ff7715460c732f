/*
 * Obtains the WExerciseViewModel from the ViewModelStore of the owner returned by ownerProducer.
 * Koin resolves it within the fragment's scope, using the optional qualifier and parameters.
 */
package com.torlaria.gymup.training.presentation.wexercise

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.torlaria.gymup.feature.training.presentation.wexercise.main.WExerciseViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WExerciseViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?,
) : () -> WExerciseViewModel {

    /**
     * The producers are called on each invocation, so the owner and extras reflect the fragment at
     * that moment. When extrasProducer is absent, the fragment's default creation extras are used.
     */
    override fun invoke(): WExerciseViewModel =
        resolveViewModel(
            WExerciseViewModel::class,
            ownerProducer().viewModelStore,
            key = null,
            extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            qualifier,
            fragment.getKoinScope(),
            parameters,
        )
}
