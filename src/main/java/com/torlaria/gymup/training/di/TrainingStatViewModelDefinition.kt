/*
 * Builds a TrainingStatViewModel from five positional runtime parameters plus five repositories
 * taken from the Koin scope. The caller must pass the parameters in the exact order mode,
 * selectedDate, exerciseId, templateId, warnMessage, because they are read by index rather than by
 * type.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.training_stat.TrainingStatViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TrainingStatViewModelDefinition :
    Function2<Scope, ParametersHolder, TrainingStatViewModel> {
    /**
     * Indexes 0 to 3 are read as Long and index 4 as String, so callers must pass Long values such
     * as 1L rather than 1. Passing fewer than five parameters makes elementAt fail.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = TrainingStatViewModel(
        mode = holder.elementAt(0, Long::class),
        selectedDate = holder.elementAt(1, Long::class),
        exerciseId = holder.elementAt(2, Long::class),
        templateId = holder.elementAt(3, Long::class),
        warnMessage = holder.elementAt(4, String::class),
        workoutRepo = scope.get(WorkoutRepo::class),
        programRepo = scope.get(ProgramRepo::class),
        configRepo = scope.get(ConfigRepo::class),
        localeRepo = scope.get(LocaleRepo::class),
        resRepo = scope.get(ResRepo::class)
    )
}
