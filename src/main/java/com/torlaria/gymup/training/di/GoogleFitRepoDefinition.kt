/*
 * Provides the GoogleFitRepo implementation, registered as a single, so every consumer shares one
 * GoogleFitRepoImpl.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.GoogleFitRepoImpl
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import org.koin.core.scope.Scope

/**
 * Its four arguments come from get(), resolved by type when first requested.
 */
internal fun Scope.GoogleFitRepoDefinition(): GoogleFitRepo = GoogleFitRepoImpl(
    context = get(),
    resRepo = get(),
    profileRepo = get(),
    workoutRepo = get()
)
