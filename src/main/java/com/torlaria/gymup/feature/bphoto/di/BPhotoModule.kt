/*
 * Registers the Koin definitions for body photos: a database-backed storage, one shared repository
 * built on it, three use cases and the photos view model. Data access runs from the view model and
 * use cases through the shared repository to the shared storage and on to DbManager. Collaborators
 * such as CommentRepo, ThBPoseRepo, FixDayRepo and CurrentUserManager are not defined here, so
 * another loaded module must provide them or the first get of a dependent fails.
 */
package com.torlaria.gymup.feature.bphoto.di

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bphoto.data.repository.BPhotoRepoImpl
import com.torlaria.gymup.feature.bphoto.data.storage.BPhotoStorage
import com.torlaria.gymup.feature.bphoto.data.storage.db.DbBPhotoStorage
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.bphoto.domain.usecase.AddBPhotoUseCase
import com.torlaria.gymup.feature.bphoto.domain.usecase.GetPhotosCommentsUseCase
import com.torlaria.gymup.feature.bphoto.domain.usecase.SaveBPhotoUseCase
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotosViewModel
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val bPhotoModule = module {
    // Single, so the view model and every use case share one repository and any state it keeps.
    single<BPhotoRepo> {
        BPhotoRepoImpl(
            bPhotoStorage = get<BPhotoStorage>(),
            prefProvider = get<PrefProvider>(),
            currentUserManager = get<CurrentUserManager>(),
            storageManager = get<StorageManager>()
        )
    }

    // Factory, so each injection builds a new use case around the shared repositories.
    factory {
        GetPhotosCommentsUseCase(
            bPhotoRepo = get<BPhotoRepo>(),
            commentRepo = get<CommentRepo>()
        )
    }

    factory {
        AddBPhotoUseCase(
            bPhotoRepo = get<BPhotoRepo>(),
            thBPoseRepo = get<ThBPoseRepo>(), // use case?
            analyticManager = get<AnalyticManager>()
        )
    }

    factory {
        SaveBPhotoUseCase(
            bPhotoRepo = get<BPhotoRepo>(),
            thBPoseRepo = get<ThBPoseRepo>() // use case?
        )
    }

    // Declared after the repository that needs it, which works because Koin resolves get calls
    // when an instance is first requested, not when the module is built.
    single<BPhotoStorage> {
        DbBPhotoStorage(dbManager = get<DbManager>())
    }

    // thBPoseId is supplied by the caller when the view model is created and may be null. Koin
    // creates one instance per view model owner.
    viewModel { (thBPoseId: Long?) ->
        BPhotosViewModel(
            thBPoseId = thBPoseId,
            bPhotoRepo = get<BPhotoRepo>(),
            fixDayRepo = get<FixDayRepo>(),
            thBPoseRepo = get<ThBPoseRepo>(),
            localeManager = get<LocaleManager>(),
            resProvider = get<ResProvider>(),
        )
    }
}
