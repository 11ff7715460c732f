/*
 * Wraps a Koin lookup of ActiveWorkoutManager as a no-argument function, so the dependency is
 * fetched from the component's scope only when the function is invoked.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ActiveWorkoutManagerProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<ActiveWorkoutManager> {
   /**
    * Nothing is cached here: each call repeats the lookup, and a null qualifier selects the
    * unqualified definition.
    */
   override operator fun invoke(): ActiveWorkoutManager = callbacks.getKoinScope().get<ActiveWorkoutManager>(ActiveWorkoutManager::class, qualifier, parameters)
}
