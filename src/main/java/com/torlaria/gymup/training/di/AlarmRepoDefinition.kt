/*
 * Supplies the alarm repository for Koin by resolving a context and a preference repository from
 * the scope; call-time parameters are ignored.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.AlarmRepoImpl
import com.torlaria.gymup.training.domain.repository.AlarmRepo

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AlarmRepoDefinition : (Scope, ParametersHolder) -> AlarmRepo {
    override fun invoke(scope: Scope, params: ParametersHolder) = AlarmRepoImpl(
        context = scope.get(), prefRepo = scope.get()
    )
}
