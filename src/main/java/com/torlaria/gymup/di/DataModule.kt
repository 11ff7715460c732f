/*
 * Registers Koin singletons for the note and post storages and their repositories, so consumers
 * can request only the domain interfaces. Each storage is built from a DbManager or a Retrofit
 * that Koin must also supply. Each repository then receives its storage from this same module. The
 * program repository is taken from the application object instead of being built here.
 */
package com.torlaria.gymup.di

import com.torlaria.gymup.app_user.model.UserProfileManager
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.feature.note.data.repository.NoteRepositoryImpl
import com.torlaria.gymup.feature.note.data.storage.NoteStorage
import com.torlaria.gymup.feature.note.data.storage.db.DbNoteStorage
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import com.torlaria.gymup.feature.post.data.repository.PostRepositoryImpl
import com.torlaria.gymup.feature.post.data.storage.PostStorage
import com.torlaria.gymup.feature.post.data.storage.backend.RemotePostStorage
import com.torlaria.gymup.feature.post.domain.repository.PostRepository
import com.torlaria.gymup.program.model.ProgramRepo
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit

val dataModule = module {
    single<NoteStorage> { DbNoteStorage(get<DbManager>()) }
    single<NoteRepository> {
        // The untyped get() resolves whatever type NoteRepositoryImpl's second parameter declares.
        NoteRepositoryImpl(get<NoteStorage>(), get())
    }
    single<PostStorage> { RemotePostStorage(get<Retrofit>()) }
    single<PostRepository> {
        // instId is read once, when this singleton is first resolved; later changes to it do not
        // reach the repository.
        PostRepositoryImpl(get<PostStorage>(), UserProfileManager.instId)
    }
    // The program repository is owned by the application instance
    single<ProgramRepo> { (androidApplication() as GymupApp).programRepo }
}
