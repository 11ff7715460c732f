/*
 * Resolves a CloudBackupDbRepo from the Koin scope of the given Android component, wrapped as a
 * no-argument function so the lookup happens only when the function is invoked.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.backup.cloud.domain.CloudBackupDbRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CloudBackupDbRepoLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> CloudBackupDbRepo {
    override fun invoke(): CloudBackupDbRepo {
        // The scope and the instance are looked up on every invoke, and nothing is cached here, so
        // the optional qualifier and parameters are applied each time.
        return callbacks.getKoinScope().get(CloudBackupDbRepo::class, qualifier = qualifier, parameters = parameters)
    }

}
