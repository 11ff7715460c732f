/*
 * Puts off resolving DExerciseRepo until call time, then looks it up in the Koin scope tied to the
 * supplied ComponentCallbacks.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DExerciseRepoProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<DExerciseRepo> {
   /**
    * When the parameters lambda is non-null, it is handed to Koin to build injection parameters
    * for this lookup; each call resolves again.
    */
   override operator fun invoke(): DExerciseRepo = callbacks.getKoinScope().get<DExerciseRepo>(DExerciseRepo::class, qualifier, parameters)
}
