/*
 * Koin module that registers the comment repository and favorite-comment storage as singletons, so
 * each is built once and shared.
 */
package com.torlaria.gymup.comment.di

import com.torlaria.gymup.comment.data.CommentRepoImpl
import com.torlaria.gymup.comment.data.storage.FavoriteCommentStorage
import com.torlaria.gymup.comment.data.storage.db.DbFavoriteCommentStorage
import com.torlaria.gymup.comment.domain.CommentRepo
import org.koin.dsl.module

val commentModule = module {

    single<CommentRepo> {
        // Koin's get() resolves this constructor argument from the module graph.
        CommentRepoImpl(get())
    }

    single<FavoriteCommentStorage> {
        DbFavoriteCommentStorage(get())  // DbManager
    }

}
