/*
 * Koin module that binds ThExerciseRepo to a single ThExerciseRepoImpl, built from the ResRepo and
 * DbRepo resolved from the container.
 */
package com.torlaria.gymup.config.di

import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.th_exercise.data.ThExerciseRepoImpl
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import org.koin.dsl.module

val thExerciseModule = module {
    single<ThExerciseRepo> { ThExerciseRepoImpl(get<ResRepo>(), get<DbRepo>()) }
}
