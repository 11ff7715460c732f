/*
 * Declares the Koin wiring for the post feature. It builds a chain from Retrofit to the storage,
 * the repository, the use cases and then the view model. Storage and repository are singletons, so
 * every use case and view model shares one repository. Use cases and the view model are factories,
 * so each request builds a fresh instance.
 */
package com.torlaria.gymup.post.di

import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.post.data.repository.PostRepositoryImpl
import com.torlaria.gymup.post.data.storage.PostStorage
import com.torlaria.gymup.post.data.storage.backend.RemotePostStorage
import com.torlaria.gymup.post.domain.repository.PostRepository
import com.torlaria.gymup.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.post.domain.usecase.GetLastPostsUseCase
import com.torlaria.gymup.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.post.domain.usecase.IsCommentAcceptableUseCase
import com.torlaria.gymup.post.domain.usecase.IsUserNameAcceptableUseCase
import com.torlaria.gymup.post.domain.usecase.UpdatePostUseCase
import com.torlaria.gymup.post.domain.usecase.VotePostUseCase
import com.torlaria.gymup.post.presentation.community.CommunityPostsViewModel
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import org.koin.dsl.module
import retrofit2.Retrofit

val postModule = module {
    // data
    single<PostStorage> { RemotePostStorage(retrofit = get<Retrofit>()) }
    // The lambda of a single definition runs only once, so the user's instId is read when the
    // repository is first requested and keeps that value afterwards. ProfileRepo and Retrofit must
    // be registered in the same Koin application, or resolution fails on first use.
    single<PostRepository> { PostRepositoryImpl(storage = get<PostStorage>(), currentUserInstId = get<ProfileRepo>().instId) }

    // domain
    factory { AddPostUseCase(repository = get<PostRepository>()) }
    factory { DeletePostUseCase(repository = get<PostRepository>()) }
    factory { GetLastPostsUseCase(repository = get<PostRepository>()) }
    factory { GetPostsUseCase(repository = get<PostRepository>()) }
    factory { UpdatePostUseCase(repository = get<PostRepository>()) }
    factory { VotePostUseCase(repository = get<PostRepository>()) }
    // These two take no dependencies, so they can be built without the repository.
    factory { IsUserNameAcceptableUseCase() }
    factory { IsCommentAcceptableUseCase() }

    // presentation
    factory {
        // The view model only reads recent posts, so it gets GetLastPostsUseCase and none of the
        // write use cases.
        CommunityPostsViewModel(
            getLastPostsUseCase = get<GetLastPostsUseCase>(),
            programRepo = get<ProgramRepo>(),
            thExerciseRepo = get<ThExerciseRepo>(),
            resRepo = get<ResRepo>(),
        )
    }
}
