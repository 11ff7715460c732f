/*
 * Registers Koin singletons for the comment feature. The repository is built on the
 * favorite-comment storage, which wraps the shared database manager.
 */
package com.torlaria.gymup.feature.comment.di

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.feature.comment.data.CommentRepoImpl
import com.torlaria.gymup.feature.comment.data.storage.FavoriteCommentStorage
import com.torlaria.gymup.feature.comment.data.storage.db.DbFavoriteCommentStorage
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import org.koin.dsl.module

val commentModule = module {
    single<CommentRepo> {
        CommentRepoImpl(
            get<FavoriteCommentStorage>()
        )
    }
    // Order here does not matter, because Koin resolves get() only when the repository is first
    // created.
    single<FavoriteCommentStorage> {
        DbFavoriteCommentStorage(get<DbManager>())
    }
}
