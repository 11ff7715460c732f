/*
 * Registers one shared TooltipRepo in Koin, built as a TooltipRepoImpl from four dependencies that
 * Koin resolves.
 */
package com.torlaria.gymup.education.di

import com.torlaria.gymup.education.data.TooltipRepoImpl
import com.torlaria.gymup.education.domain.TooltipRepo
import org.koin.dsl.module

val educationModule = module {
    single<TooltipRepo> { TooltipRepoImpl(get(), get(), get(), get()) }
}
