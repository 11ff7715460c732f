/*
 * Registers one shared EquipCfgRepoImpl as EquipCfgRepo, built with the DbRepo from Koin.
 */
package com.torlaria.gymup.equipcfg.di

import com.torlaria.gymup.equipcfg.data.EquipCfgRepoImpl
import com.torlaria.gymup.equipcfg.domain.EquipCfgRepo

import org.koin.dsl.module

val equipcfgModule = module {
    single<EquipCfgRepo> { EquipCfgRepoImpl(get()) }
}
