/*
 * Supplies a PushRepo backed by PushRepoImpl, built from an Android Context and four repositories
 * looked up in the Koin scope; injected parameters go unused.
 */
package com.torlaria.gymup.training.di

import android.content.Context
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.data.repository.PushRepoImpl
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PushRepoDefinition : Function2<Scope, ParametersHolder, PushRepo> {
    /**
     * The override returns PushRepoImpl, which is allowed because it is a subtype of PushRepo,
     * while callers going through Function2 see only PushRepo; Context must itself be bound in the
     * scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = PushRepoImpl(
        context = scope.get(Context::class),
        resRepo = scope.get(ResRepo::class),
        localeRepo = scope.get(LocaleRepo::class),
        workoutRepo = scope.get(WorkoutRepo::class),
        exerciseRepo = scope.get(ThExerciseRepo::class)
    )
}
