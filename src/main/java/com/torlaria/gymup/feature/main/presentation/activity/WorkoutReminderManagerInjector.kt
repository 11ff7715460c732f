/*
 * Presents WorkoutReminderManager as a callable dependency, fetched from the Koin scope of the
 * given component whenever the function is invoked.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WorkoutReminderManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> WorkoutReminderManager {
    /**
     * Lookup is keyed by WorkoutReminderManager's class plus the optional qualifier, and any
     * parameters come from the stored factory when one is supplied.
     */
    override fun invoke(): WorkoutReminderManager = callbacks.getKoinScope()
        .get(WorkoutReminderManager::class, qualifier, function)
}
