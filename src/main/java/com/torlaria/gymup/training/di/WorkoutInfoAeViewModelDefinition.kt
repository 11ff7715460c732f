/*
 * Produces a WorkoutInfoAeViewModel by combining four Long ids supplied per call with five
 * repositories and the save and add workout use cases resolved from the Koin scope. The ids are
 * positional, so callers must pass workoutId, templateId, programId and dayId in that order.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.AddWorkoutUseCase
import com.torlaria.gymup.training.domain.usecase.SaveWorkoutUseCase
import com.torlaria.gymup.training.presentation.workout_info.WorkoutInfoAeViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkoutInfoAeViewModelDefinition :
    Function2<Scope, ParametersHolder, WorkoutInfoAeViewModel> {
    /**
     * Every id slot must be filled, even when the caller has no value for it, because elementAt
     * looks up by index and a shorter parameter list fails. Swapping two ids still type-checks,
     * since all four are Long, but builds the view model for the wrong entity.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = WorkoutInfoAeViewModel(
        workoutId = holder.elementAt(0, Long::class),
        templateId = holder.elementAt(1, Long::class),
        programId = holder.elementAt(2, Long::class),
        dayId = holder.elementAt(3, Long::class),
        prefRepo = scope.get(PrefRepo::class),
        resRepo = scope.get(ResRepo::class),
        localeRepo = scope.get(LocaleRepo::class),
        programRepo = scope.get(ProgramRepo::class),
        workoutRepo = scope.get(WorkoutRepo::class),
        saveWorkoutUseCase = scope.get(SaveWorkoutUseCase::class),
        addWorkoutUseCase = scope.get(AddWorkoutUseCase::class)
    )
}
