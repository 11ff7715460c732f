/*
 * Supplies the month repository for Koin from three scope-resolved dependencies, a month storage,
 * comment repository and user repository, ignoring any call-time parameters.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.MonthRepoImpl
import com.torlaria.gymup.training.domain.repository.MonthRepo

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MonthRepoDefinition : (Scope, ParametersHolder) -> MonthRepo {
    /**
     * The return type is declared as the interface, so callers see only MonthRepo.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MonthRepo = MonthRepoImpl(
        monthStorage = scope.get(),
        commentRepo = scope.get(),
        userRepo = scope.get(),
    )
}
