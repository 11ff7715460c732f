/*
 * Builds the WorkoutsViewModel from nine dependencies looked up in the Koin scope. These include
 * UpdateAllUseCase and GetTrainerModeUseCase alongside repositories for resources, workouts,
 * months, billing, config, active workout and users. It reads no runtime parameters, so each
 * instance is shaped only by the scope's bindings.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.MonthRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.training.presentation.workouts.WorkoutsViewModel
import com.torlaria.gymup.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.user.domain.UserRepo
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkoutsViewModelDefinition : Function2<Scope, ParametersHolder, WorkoutsViewModel> {
    /**
     * UpdateAllUseCase is also injected into FinishWorkoutUseCase, so both receive whatever
     * instance its binding yields. Whether they share a single object depends on that binding
     * being declared as single or factory.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = WorkoutsViewModel(
        resRepo = scope.get(ResRepo::class),
        workoutRepo = scope.get(WorkoutRepo::class),
        monthRepo = scope.get(MonthRepo::class),
        billingAggRepo = scope.get(BillingAggregatorRepo::class),
        configRepo = scope.get(ConfigRepo::class),
        activeWorkoutRepo = scope.get(ActiveWorkoutRepo::class),
        userRepo = scope.get(UserRepo::class),
        updateAllUseCase = scope.get(UpdateAllUseCase::class),
        getTrainerModeUseCase = scope.get(GetTrainerModeUseCase::class)
    )
}
