/*
 * Supplies the training repository for Koin by resolving a database manager and a comment
 * repository from the scope; call-time parameters are ignored.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.TrainingRepoImpl
import com.torlaria.gymup.training.domain.repository.TrainingRepo

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TrainingRepoDefinition : (Scope, ParametersHolder) -> TrainingRepo {
    override fun invoke(scope: Scope, params: ParametersHolder) = TrainingRepoImpl(
        dbManager = scope.get(), commentRepo = scope.get()
    )
}
