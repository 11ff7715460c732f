/*
 * Registers the user feature's dependencies with Koin. The repository and both storages are single
 * shared instances, while the trainer-mode use case is built anew on each request. Both view
 * models take a value the caller passes at lookup, followed by dependencies resolved by type.
 */
package com.torlaria.gymup.user.di

import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.user.data.DbUserStorage
import com.torlaria.gymup.user.data.FileUserAvatarStorage
import com.torlaria.gymup.user.data.UserAvatarStorage
import com.torlaria.gymup.user.data.UserRepoImpl
import com.torlaria.gymup.user.data.UserStorage
import com.torlaria.gymup.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.presentation.user.UserInfoAeViewModel
import com.torlaria.gymup.user.presentation.users.UsersViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userModule = module {
    // domain
    factory { GetTrainerModeUseCase(get(), get()) }
    single<UserRepo> { UserRepoImpl(get(), get(), get()) }

    // data
    single<UserStorage> { DbUserStorage(get<DbManager>()) }
    single<UserAvatarStorage> { FileUserAvatarStorage() }

    // presentation
    viewModel { (isTrainerMode: Boolean) ->
        UsersViewModel(
            isTrainerMode, get(), get(), get(), get(), get(),
            get(), get()
        )
    }
    // The caller must supply userId as a parameter when requesting this view model; null is an
    // accepted value.
    viewModel { (userId: Long?) -> UserInfoAeViewModel(userId, get(), get()) }
}
