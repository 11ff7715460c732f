/*
 * Registers the local backup feature with Koin: one repository instance shared by every use case,
 * a new use case instance on each injection, and the view model, with all arguments resolved by
 * type through get().
 */
package com.torlaria.gymup.feature.backup.local.di

import com.torlaria.gymup.feature.backup.local.data.repository.LocalBackupRepoImpl
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.feature.backup.local.domain.usecase.CopyPickedFileToBackupsUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.DeleteLocalBackupsUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.DoLocalBackupUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.GetLocalBackupsUseCase
import com.torlaria.gymup.feature.backup.local.domain.usecase.RestoreLocalBackupsUseCase
import com.torlaria.gymup.feature.backup.local.presentation.LocalBackupViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val localBackupModule: Module = module {
    viewModel { LocalBackupViewModel(get(), get(), get(), get(), get(), get()) }
    // The seven get() calls fill LocalBackupRepoImpl's constructor parameters in order, each
    // looked up by its parameter type.
    single<LocalBackupRepo> { LocalBackupRepoImpl(get(), get(), get(), get(), get(), get(), get()) }
    factory { GetLocalBackupsUseCase(get()) }
    factory { DeleteLocalBackupsUseCase(get()) }
    factory { RestoreLocalBackupsUseCase(get()) }
    // Unlike the other use cases, this one needs two dependencies.
    factory { CopyPickedFileToBackupsUseCase(get(), get()) }
    factory { DoLocalBackupUseCase(get()) }
}
