/*
 * Looks up an EquipCfgRepo in the Koin scope of the given component whenever it is invoked,
 * forwarding the optional qualifier and parameters as given. As a () -> EquipCfgRepo, it can back
 * a lazy property.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfgRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Provides lazy access to [EquipCfgRepo] from a scope.
 */
internal class EquipCfgRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> EquipCfgRepo {

    override fun invoke(): EquipCfgRepo {
        // Each call queries the scope again; the scope's definition decides whether the same
        // instance comes back.
        return callbacks.getKoinScope().get(
            clazz = EquipCfgRepo::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
