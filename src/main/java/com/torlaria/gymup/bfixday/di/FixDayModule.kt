/*
 * Koin module that registers FixDayRepo and FixDayStorage as singletons. The repository receives
 * the DbFixDayStorage defined here plus a Context, BParamRepo, CommentRepo and UserRepo resolved
 * from other modules. Resolution happens when an instance is first requested, so the order of the
 * two definitions does not matter.
 */
package com.torlaria.gymup.bfixday.di

import android.content.Context
import com.torlaria.gymup.bfixday.data.repository.FixDayRepoImpl
import com.torlaria.gymup.bfixday.data.storage.FixDayStorage
import com.torlaria.gymup.bfixday.data.storage.db.DbFixDayStorage
import com.torlaria.gymup.bfixday.domain.FixDayRepo
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.user.domain.UserRepo
import org.koin.dsl.module

val fixDayModule = module {
    single<FixDayRepo> {
        FixDayRepoImpl(
            context = get<Context>(),
            fixDayStorage = get<FixDayStorage>(),
            bParamRepo = get<BParamRepo>(),
            commentRepo = get<CommentRepo>(),
            userRepo = get<UserRepo>()
        )
    }
    single<FixDayStorage> {
        DbFixDayStorage(get<DbManager>())
    }
}
