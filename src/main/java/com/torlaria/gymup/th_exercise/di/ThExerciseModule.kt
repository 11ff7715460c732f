/*
 * Koin dependency wiring for the th_exercise feature: one repository instance built from two
 * database-backed storages and shared app services, use cases built fresh on each request, and two
 * view models that take caller-supplied values ahead of injected services. Koin resolves each get
 * call only when an instance is first requested, so declaration order inside the module does not
 * matter.
 */
package com.torlaria.gymup.th_exercise.di

import android.content.Context
import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.data.repository.ThExerciseRepoImpl
import com.torlaria.gymup.th_exercise.data.storage.DbStepStorage
import com.torlaria.gymup.th_exercise.data.storage.DbThExerciseStorage
import com.torlaria.gymup.th_exercise.data.storage.StepStorage
import com.torlaria.gymup.th_exercise.data.storage.ThExerciseStorage
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.usecase.ImportThExerciseUseCase
import com.torlaria.gymup.th_exercise.domain.usecase.ShareThExerciseUseCase
import com.torlaria.gymup.th_exercise.presentation.thexercise.ThExerciseViewModel
import com.torlaria.gymup.th_exercise.presentation.thexercises.ThExercisesViewModel
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val thExerciseModule = module {
    // As a single, this one repository instance is handed to both view models and both use cases,
    // so any state it holds is shared across screens.
    single<ThExerciseRepo> {
        ThExerciseRepoImpl(
            get<Context>(),
            get<ResRepo>(),
            get<BillingAggregatorRepo>(),
            get<ConfigRepo>(),
            get<PrefRepo>(),
            get<LocaleRepo>(),
            get<ThExerciseStorage>(),
            get<StepStorage>(),
            get<GymupApi>(),
            get<ProfileRepo>(),
        )
    }
    // Bound to the interface type so that get<ThExerciseStorage>() in the repository matches;
    // registering under the implementation type alone would not satisfy that lookup.
    single<ThExerciseStorage> { DbThExerciseStorage(get<DbManager>()) }
    single<StepStorage> { DbStepStorage(get<DbManager>()) }
    // A factory creates a new use case on every injection; each one only wraps the shared
    // repository.
    factory { ShareThExerciseUseCase(get<ThExerciseRepo>()) }
    factory {
        // Takes the API and billing services directly as well as the repository, which already
        // receives both.
        ImportThExerciseUseCase(
            get<ThExerciseRepo>(),
            get<GymupApi>(),
            get<BillingAggregatorRepo>(),
        )
    }

    // Parameters: a Boolean flag and a String
    viewModel { (flag_Boolean: Boolean, text_String: String) ->
        ThExercisesViewModel(
            flag_Boolean,
            text_String,
            get<ResRepo>(),
            get<ThExerciseRepo>(),
            get<ThemeManager>(),
            get<PrefRepo>(),
            get<BillingAggregatorRepo>(),
            get<ImportThExerciseUseCase>(),
        )
    }
    // Callers must pass parametersOf values in exactly this order and these types (Long, Boolean,
    // String, Boolean), or resolution fails.
    viewModel { (id_Long: Long, workoutMode_Boolean: Boolean, text_String: String, flag_Boolean: Boolean) ->
        ThExerciseViewModel(
            id_Long,
            workoutMode_Boolean,
            text_String,
            flag_Boolean,
            get<ThExerciseRepo>(),
            get<WorkoutRepo>(),
            get<ProgramRepo>(),
            get<CopyPastRepo>(),
            get<PrefRepo>(),
            get<BillingAggregatorRepo>(),
            get<ConfigRepo>(),
            get<ResRepo>(),
            get<ThemeManager>(),
            get<GetPostsUseCase>(),
            get<ShareThExerciseUseCase>(),
        )
    }
}
