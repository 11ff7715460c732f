/*
 * Registers the motivation feature's Koin bindings: one shared LocalQuoteStorage as QuoteStorage,
 * and one QuoteRepoImpl as QuoteRepo that gets that storage. Context, preference provider, Moshi,
 * image API and locale manager have to resolve from the Koin graph, or creating these singletons
 * fails.
 */
@file:JvmName("MotivationModuleKt")

package com.torlaria.gymup.feature.motivation.di

import com.torlaria.gymup.feature.motivation.data.repository.QuoteRepoImpl
import com.torlaria.gymup.feature.motivation.data.storage.QuoteStorage
import com.torlaria.gymup.feature.motivation.data.storage.local.LocalQuoteStorage
import com.torlaria.gymup.feature.motivation.domain.ListenQuoteUseCase
import com.torlaria.gymup.feature.motivation.domain.QuoteRepo
import org.koin.dsl.module

val motivationModule = module {
    single<QuoteStorage> {
        LocalQuoteStorage(
            context = get(),
            prefProvider = get(),
            moshi = get()
        )
    }
    single<QuoteRepo> {
        QuoteRepoImpl(
            downloadImageApi = get(),
            localeManager = get(),
            quoteStorage = get()
        )
    }
    // A new use case is made on each injection, but every one wraps the same singleton repository.
    factory<ListenQuoteUseCase> {
        ListenQuoteUseCase(
            quoteRepo = get()
        )
    }
}
