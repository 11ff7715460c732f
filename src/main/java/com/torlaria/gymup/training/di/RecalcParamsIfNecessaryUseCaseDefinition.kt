/*
 * Creates a RecalcParamsIfNecessaryUseCase from PrefRepo, ThExerciseRepo, ThBParamRepo,
 * ThBPoseRepo and WorkoutRepo, all fetched from the Koin scope when the definition is invoked.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.RecalcParamsIfNecessaryUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RecalcParamsIfNecessaryUseCaseDefinition :
    Function2<Scope, ParametersHolder, RecalcParamsIfNecessaryUseCase> {
    /**
     * Named arguments tie each value to its constructor parameter whatever the order, but each
     * type still needs its own binding in the scope; the ParametersHolder is never read.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = RecalcParamsIfNecessaryUseCase(
        prefRepo = scope.get(PrefRepo::class),
        exerciseRepo = scope.get(ThExerciseRepo::class),
        bParamRepo = scope.get(ThBParamRepo::class),
        bPoseRepo = scope.get(ThBPoseRepo::class),
        workoutRepo = scope.get(WorkoutRepo::class)
    )
}
