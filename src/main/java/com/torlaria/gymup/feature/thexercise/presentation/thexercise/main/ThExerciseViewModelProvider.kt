/*
 * Resolves the ThExerciseViewModel through Koin when invoked. The instance is kept in the view
 * model store of the owner that ownerProducer returns, so later calls against that store reuse it.
 * Creation extras come from extrasProducer when given, or else from the fragment's defaults, and
 * the Koin scope is always the fragment's.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

internal class ThExerciseViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ThExerciseViewModel by ({
    val viewModelStore = ownerProducer().viewModelStore
    val defaultExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
    val koinScope = fragment.getKoinScope()
    resolveViewModel(
        ThExerciseViewModel::class,
        viewModelStore,
        extras = defaultExtras,
        qualifier = qualifier,
        scope = koinScope,
        parameters = parameters,
    )
})
