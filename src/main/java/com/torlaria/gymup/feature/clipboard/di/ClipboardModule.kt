/*
 * Registers one Koin singleton that supplies ClipboardManager as ClipboardManagerImpl, resolving
 * all seven constructor arguments from the container by type.
 */
package com.torlaria.gymup.feature.clipboard.di

import com.torlaria.gymup.feature.clipboard.data.ClipboardManagerImpl
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import org.koin.dsl.module

val clipboardModule = module {
    single<ClipboardManager> {
        ClipboardManagerImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
