/*
 * Wires StartPreAlarmUseCase to ActiveWorkoutRepo, AlarmRepo, PushRepo and PrefRepo from the Koin
 * scope; no runtime parameters are consumed.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.usecase.StartPreAlarmUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartPreAlarmUseCaseDefinition :
    Function2<Scope, ParametersHolder, StartPreAlarmUseCase> {
    /**
     * PushRepo is resolved by its interface, so its binding and all of that binding's own
     * dependencies must be resolvable in the same scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = StartPreAlarmUseCase(
        activeWorkoutRepo = scope.get(ActiveWorkoutRepo::class),
        alarmRepo = scope.get(AlarmRepo::class),
        pushRepo = scope.get(PushRepo::class),
        prefRepo = scope.get(PrefRepo::class)
    )
}
