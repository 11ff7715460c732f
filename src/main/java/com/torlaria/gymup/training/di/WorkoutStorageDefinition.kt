/*
 * Supplies the workout storage for Koin as a database-backed implementation built from a
 * scope-resolved database manager.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.feature.training.data.storage.WorkoutStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbWorkoutStorage

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkoutStorageDefinition : (Scope, ParametersHolder) -> WorkoutStorage {
    /**
     * The inferred return type is the concrete class, which still satisfies the declared
     * WorkoutStorage function type.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = DbWorkoutStorage(
        dbManager = scope.get()
    )
}
