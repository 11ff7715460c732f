/*
 * Looks up ThExerciseRepo in the Koin scope of the given component each time the function is
 * called, not at construction.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThExerciseRepoProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<ThExerciseRepo> {
   /**
    * The qualifier and the parameter factory are passed on unchanged; either may be null.
    */
   override operator fun invoke(): ThExerciseRepo = callbacks.getKoinScope().get<ThExerciseRepo>(ThExerciseRepo::class, qualifier, parameters)
}
