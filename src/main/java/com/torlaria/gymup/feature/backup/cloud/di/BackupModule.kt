/*
 * Registers with Koin how the cloud backup feature's restore use case, backup repository, photo
 * sync service and their two screens' view models are built. Each get() is resolved by type when
 * the instance is first created, so definition order here does not matter, but a type with no
 * registered definition throws at that moment.
 */
package com.torlaria.gymup.feature.backup.cloud.di

import com.torlaria.gymup.feature.backup.cloud.data.repository.CloudBackupDbRepoImpl
import com.torlaria.gymup.feature.backup.cloud.data.repository.PhotoSyncServiceImpl
import com.torlaria.gymup.feature.backup.cloud.domain.CloudBackupDbRepo
import com.torlaria.gymup.feature.backup.cloud.domain.PhotoSyncService
import com.torlaria.gymup.feature.backup.cloud.domain.usecase.ResetAllCachesAfterRestoreUseCase
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel
import com.torlaria.gymup.feature.backup.cloud.presentation.SyncPhotosViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val backupModule = module {

    // factory builds a new use case on every request rather than sharing one.
    factory {
        ResetAllCachesAfterRestoreUseCase(
            programRepo = get(),
            thExerciseRepo = get(),
            workoutRepo = get(),
            activeWorkoutManager = get(),
            workoutReminderManager = get(),
            themeManager = get(),
            localeManager = get(),
            wExerciseRepo = get(),
            dayRepo = get(),
            thProgramRepo = get()
        )
    }

    // single keeps one repository for the whole container, so both the view model below and any
    // other consumer share its state.
    single<CloudBackupDbRepo> {
        CloudBackupDbRepoImpl(
            context = get(),
            prefProvider = get(),
            dbManager = get(),
            profileManager = get(),
            analyticManager = get(),
            recalcParamsIfNecessaryUseCase = get(),
            resetAllCachesAfterRestoreUseCase = get()
        )
    }

    single<PhotoSyncService> {
        PhotoSyncServiceImpl(
            context = get(),
            profileManager = get(),
            storageManager = get()
        )
    }

    // viewModel ties each instance to the owning screen's ViewModel lifecycle.
    viewModel {
        DriveBackupsViewModel(
            resProvider = get(),
            profileManager = get(),
            cloudBackupDbRepo = get()
        )
    }

    viewModel {
        SyncPhotosViewModel(
            photoSyncService = get(),
            resProvider = get()
        )
    }
}
