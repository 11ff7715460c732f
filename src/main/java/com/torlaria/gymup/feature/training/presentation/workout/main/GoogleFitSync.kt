/*
 * Adds or removes the fragment's workout as a Google Fit session, then shows a toast saying
 * whether the call succeeded.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import com.torlaria.gymup.R
import com.torlaria.gymup.core.toast

internal suspend fun WorkoutFragment.runGoogleFitSync(isAdding: Boolean) {
    val ok = if (isAdding) {
        googleFitService.pushSessionToFit(workout)
    } else {
        googleFitService.removeSessionFromFit(workout)
    }
    toast(if (ok) R.string.msg_done else R.string.error_error2)
}
