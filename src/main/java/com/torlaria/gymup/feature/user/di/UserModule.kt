/*
 * Koin module that wires the user feature. Storages, the repository and the current-user manager
 * are singletons, while the trainer-mode use case and the two view models are built on each
 * request. Both view models take a runtime parameter that the caller has to supply.
 */
package com.torlaria.gymup.feature.user.di

import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.data.CurrentUserManagerImpl
import com.torlaria.gymup.feature.user.data.DbUserStorage
import com.torlaria.gymup.feature.user.data.FileUserAvatarStorage
import com.torlaria.gymup.feature.user.data.UserAvatarStorage
import com.torlaria.gymup.feature.user.data.UserStorage
import com.torlaria.gymup.feature.user.data.repository.UserRepoImpl
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.feature.user.domain.UserRepo
import com.torlaria.gymup.feature.user.presentation.user.UserInfoAeViewModel
import com.torlaria.gymup.feature.user.presentation.users.UsersViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userModule = module {
    single<UserStorage> {
        DbUserStorage(dbManager = get<DbManager>())
    }
    single<UserAvatarStorage> {
        FileUserAvatarStorage(storageManager = get<StorageManager>())
    }
    // Being a single, one UserRepoImpl and so one change flow is shared by every consumer.
    // Separate instances would not see each other's change events.
    single<UserRepo> {
        UserRepoImpl(userStorage = get(), userAvatarStorage = get())
    }
    single<CurrentUserManager> {
        CurrentUserManagerImpl(prefProvider = get<PrefProvider>())
    }
    // With factory, every get returns a new GetTrainerModeUseCase instead of a shared one.
    factory {
        GetTrainerModeUseCase(prefProvider = get<PrefProvider>(), backendBillingProvider = get<BackendBillingProvider>())
    }
    // selectionMode must be supplied as a parameter when this view model is requested.
    viewModel { (selectionMode: Boolean) ->
        UsersViewModel(
            selectionMode = selectionMode,
            currentUserManager = get<CurrentUserManager>(),
            userRepo = get<UserRepo>(),
            workoutRepo = get<WorkoutRepo>(),
            getTrainerModeUseCase = get<GetTrainerModeUseCase>(),
            localeManager = get<LocaleManager>(),
            configProvider = get<ConfigProvider>(),
            backendBillingProvider = get<BackendBillingProvider>(),
            profileManager = get<ProfileManager>()
        )
    }
    // The caller supplies userId as a parameter when requesting this view model, and it may be
    // null.
    viewModel { (userId: Long?) ->
        UserInfoAeViewModel(
            userId = userId,
            userRepo = get<UserRepo>(),
            resProvider = get<ResProvider>(),
            storageManager = get<StorageManager>()
        )
    }
}
