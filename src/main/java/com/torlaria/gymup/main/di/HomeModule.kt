/*
 * Registers the main activity's suggest and debug helpers as Koin singletons and HomeViewModel as
 * a view model. Each get() resolves one constructor argument from the Koin graph.
 */
package com.torlaria.gymup.main.di

import com.torlaria.gymup.main.presentation.MainActivityDebugHelper
import com.torlaria.gymup.main.presentation.MainActivitySuggestHelper
import com.torlaria.gymup.main.presentation.home.home.HomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {

    single { MainActivitySuggestHelper(get(), get(), get(), get()) }

    single { MainActivityDebugHelper(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }

    viewModel { HomeViewModel(get()) }
}
