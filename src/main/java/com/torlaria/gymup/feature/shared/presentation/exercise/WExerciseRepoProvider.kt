/*
 * Exposes WExerciseRepo as a Function0 whose body performs the Koin scope lookup, so callers can
 * hold the provider and resolve the repository later.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WExerciseRepoProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<WExerciseRepo> {
   /**
    * getKoinScope, called on the supplied callbacks object, decides which scope is searched.
    */
   override operator fun invoke(): WExerciseRepo = callbacks.getKoinScope().get<WExerciseRepo>(WExerciseRepo::class, qualifier, parameters)
}
