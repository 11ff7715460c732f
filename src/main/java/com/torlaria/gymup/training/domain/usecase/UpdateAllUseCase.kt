/*
 * Refreshes the active workout through updateAllSync and then may push the workout to the watch.
 * The push happens only when full access is active and watch_autoPushData is enabled. executeAsync
 * runs the same sequence in the background.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.wear.domain.WearRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateAllUseCase(
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val wearRepo: WearRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val prefRepo: PrefRepo
) {
    fun executeAsync(action: String) {
        // A new IO scope is made for each call, and no Job is returned. The caller cannot wait for
        // or cancel the work, and calls made close together may overlap.
        CoroutineScope(Dispatchers.IO).launch {
            executeSync(action)
        }
    }

    fun executeSync(action: String) {
        activeWorkoutRepo.updateAllSync(action)
        // This call runs only after updateAllSync has returned.
        sendToWearIfAllowed()
    }

    private fun sendToWearIfAllowed() {
        // Both checks must pass before anything is sent. Full access is checked first, so the
        // preference is read only for users who have it.
        val isFullAccess = billingAggregatorRepo.isFullAccess()
        if (!isFullAccess) {
            return
        }

        val isWatchAutoPush = prefRepo.getBoolean("watch_autoPushData", false)
        if (!isWatchAutoPush) {
            return
        }
        wearRepo.findAndSendWorkoutToWear()
    }
}
