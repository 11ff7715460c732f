/*
 * Provides DayRepo lazily: invoking the function queries the component's Koin scope for the type
 * under the optional qualifier.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DayRepoProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<DayRepo> {
   /**
    * A missing definition shows up here, at invoke time, not when the provider is constructed.
    */
   override operator fun invoke(): DayRepo = callbacks.getKoinScope().get<DayRepo>(DayRepo::class, qualifier, parameters)
}
