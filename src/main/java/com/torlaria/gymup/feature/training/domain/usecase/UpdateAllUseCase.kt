/*
 * Updates the active workout through ActiveWorkoutManager with the given action, then sends the
 * workout to the wear device only when full access is granted and the "watch_autoPushData"
 * preference is on (it defaults to false). executeAsync runs the same steps on a new IO-dispatched
 * coroutine scope and returns at once, while executeSync runs them on the caller's thread.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.wear.domain.WearService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateAllUseCase(
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val wearService: WearService,
    private val appStatusProvider: AppStatusProvider,
    private val prefProvider: PrefProvider
) {
    fun executeAsync(action: String) {
        CoroutineScope(Dispatchers.IO).launch { executeSync(action) }
    }

    fun executeSync(action: String) {
        activeWorkoutManager.updateAllSync(action)
        // Runs only after updateAllSync returns, so any push to the wear device follows the
        // update.
        sendToWearIfAllowed()
    }

    private fun sendToWearIfAllowed() {
        if (appStatusProvider.isFullAccess() && prefProvider.getBoolean("watch_autoPushData", false)) {
            wearService.findAndSendWorkoutToWear()
        }
    }
}
