/*
 * Resolves BPhotoRepo through Koin from the component's scope, forwarding the stored qualifier and
 * parameter supplier as they are.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides BPhotoRepo from the Koin scope of the given component
 */
class InjectBPhotoRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<BPhotoRepo> {
    /**
     * The parameter supplier is handed to Koin rather than invoked here.
     */
    override fun invoke(): BPhotoRepo =
        callbacks.getKoinScope().get(BPhotoRepo::class, qualifier, function)
}
