/*
 * Pushes the fragment's workout to Google Fit or removes it, chosen by isAdding, and toasts either
 * success or a generic error.
 */
package com.torlaria.gymup.training.presentation.workout

import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R

internal suspend fun WorkoutFragment.notifyGoogleFitResult(isAdding: Boolean) {
    val res = if (!isAdding) googleFitRepo.removeSessionFromFit(workout)
    else googleFitRepo.pushSessionToFit(workout)
    if (res) toast(R.string.msg_done)
    else toast(R.string.error_error2)
}
