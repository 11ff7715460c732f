/*
 * Koin module wiring the post feature: one remote storage built from a Retrofit instance, one
 * repository over it, use cases created per request, and the community posts ViewModel. Data flows
 * from PostStorage through PostRepository into the use cases, and GetLastPostsUseCase feeds the
 * ViewModel. Retrofit, ProfileManager, ThProgramRepo, ThExerciseRepo and ResProvider are resolved
 * from other modules in the same container, or injection fails at runtime.
 */
package com.torlaria.gymup.feature.post.di

import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.feature.post.data.repository.PostRepositoryImpl
import com.torlaria.gymup.feature.post.data.storage.PostStorage
import com.torlaria.gymup.feature.post.data.storage.backend.RemotePostStorage
import com.torlaria.gymup.feature.post.domain.repository.PostRepository
import com.torlaria.gymup.feature.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.GetLastPostsUseCase
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.domain.usecase.IsCommentAcceptableUseCase
import com.torlaria.gymup.feature.post.domain.usecase.IsUserNameAcceptableUseCase
import com.torlaria.gymup.feature.post.domain.usecase.UpdatePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.VotePostUseCase
import com.torlaria.gymup.feature.post.presentation.community.CommunityPostsViewModel
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val postModule = module {
    // storage
    single<PostStorage> {
        RemotePostStorage(retrofit = get())
    }

    // repository
    single<PostRepository> {
        // ProfileManager.instId is read once, when the repository singleton is first created, and
        // that value is what the repository receives.
        PostRepositoryImpl(
            remotePostStorage = get<PostStorage>(),
            instId = get<ProfileManager>().instId
        )
    }

    // use cases
    factory { AddPostUseCase(repository = get<PostRepository>()) }
    // Each factory call builds a new use case, but all of them share the single repository.
    factory { DeletePostUseCase(repository = get<PostRepository>()) }
    factory { GetLastPostsUseCase(repository = get<PostRepository>()) }
    factory { GetPostsUseCase(repository = get<PostRepository>()) }
    factory { UpdatePostUseCase(repository = get<PostRepository>()) }
    factory { VotePostUseCase(repository = get<PostRepository>()) }

    // Both acceptability checks are built with no dependencies.
    factory { IsUserNameAcceptableUseCase() }

    factory { IsCommentAcceptableUseCase() }

    // vm
    viewModel {
        // The viewModel definition keeps one instance per ViewModelStoreOwner, so it survives
        // configuration changes.
        CommunityPostsViewModel(
            getLastPostsUseCase = get<GetLastPostsUseCase>(),
            thProgramRepo = get<ThProgramRepo>(),
            thExerciseRepo = get<ThExerciseRepo>(),
            resProvider = get<ResProvider>()
        )
    }
}
