/*
 * Registers the backup feature in Koin as three repository singletons and two view models, each
 * built by resolving its constructor arguments from the container by type. The cloud database repo
 * takes the shared BackupRepo, and both view models take repo singletons, so every screen works
 * with the same repository instances.
 */
package com.torlaria.gymup.backup.di

import android.content.Context
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.backup.data.BackupRepoImpl
import com.torlaria.gymup.backup.data.CloudBackupDbRepoImpl
import com.torlaria.gymup.backup.data.SyncPhotoRepoImpl
import com.torlaria.gymup.backup.domain.BackupRepo
import com.torlaria.gymup.backup.domain.CloudBackupDbRepo
import com.torlaria.gymup.backup.domain.SyncPhotoRepo
import com.torlaria.gymup.backup.presentation.DriveBackupsViewModel
import com.torlaria.gymup.backup.presentation.SyncPhotosViewModel
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutReminderRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.RecalcParamsIfNecessaryUseCase
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * With createdAtStart = false the singletons stay lazy: each is built the first time its type is
 * requested, so a missing dependency fails then, not at app start.
 */
val backupModule = module(createdAtStart = false) {
    single<BackupRepo> {
        BackupRepoImpl(
            programRepo = get<ProgramRepo>(),
            thExerciseRepo = get<ThExerciseRepo>(),
            workoutRepo = get<WorkoutRepo>(),
            activeWorkoutRepo = get<ActiveWorkoutRepo>(),
            workoutReminderRepo = get<WorkoutReminderRepo>(),
            themeManager = get<ThemeManager>(),
            localeRepo = get<LocaleRepo>(),
        )
    }
    // Gets the same BackupRepo instance as every other consumer, because it is a single; Context
    // and the other types must be registered in the same Koin application or get throws on first
    // use.
    single<CloudBackupDbRepo> {
        CloudBackupDbRepoImpl(
            context = get<Context>(),
            backupRepo = get<BackupRepo>(),
            prefRepo = get<PrefRepo>(),
            dbManager = get<DbManager>(),
            profileRepo = get<ProfileRepo>(),
            analyticRepo = get<AnalyticRepo>(),
            recalcParamsIfNecessaryUseCase = get<RecalcParamsIfNecessaryUseCase>(),
        )
    }
    single<SyncPhotoRepo> {
        SyncPhotoRepoImpl(
            context = get<Context>(),
            profileRepo = get<ProfileRepo>(),
        )
    }

    // viewModel gives each ViewModel owner its own instance, which survives configuration changes,
    // while the repositories injected into it are shared singletons.
    viewModel {
        DriveBackupsViewModel(
            resRepo = get<ResRepo>(),
            profileRepo = get<ProfileRepo>(),
            cloudBackupDbRepo = get<CloudBackupDbRepo>(),
        )
    }
    viewModel {
        SyncPhotosViewModel(
            syncPhotoRepo = get<SyncPhotoRepo>(),
            resRepo = get<ResRepo>(),
        )
    }
}
