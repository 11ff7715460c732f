/*
 * Turns a Koin lookup of WorkoutRepo into a callable: the ComponentCallbacks picks the scope and
 * the qualifier picks the definition.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WorkoutRepoProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<WorkoutRepo> {
   /**
    * Resolution runs on every invoke; calling it before the definitions are loaded makes Koin
    * throw.
    */
   override operator fun invoke(): WorkoutRepo = callbacks.getKoinScope().get<WorkoutRepo>(WorkoutRepo::class, qualifier, parameters)
}
