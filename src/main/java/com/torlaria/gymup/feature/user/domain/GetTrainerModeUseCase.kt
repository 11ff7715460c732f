/*
 * Combines a stored switch and billing data into one of four trainer-mode states.
 */
package com.torlaria.gymup.feature.user.domain

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider

class GetTrainerModeUseCase(
    private val prefProvider: PrefProvider,
    private val backendBillingProvider: BackendBillingProvider
) {
    
    /**
     * Возвращает текущее состояние тренерского режима
     */
    fun execute(): TrainerModeState {
        // Reads the trainerModeEnabled preference, which defaults to false when unset.
        val isEnabledAsStudent = prefProvider.getBoolean("trainerModeEnabled", false)
        
        // Counts as paid only when the flag is set and the expiry is still ahead; a null expiry
        // becomes Long.MAX_VALUE and so never lapses.
        val isPaid = backendBillingProvider.trainerMode &&
                (backendBillingProvider.trainerModeExpiredOnMs ?: Long.MAX_VALUE) > System.currentTimeMillis()

        // Each of the four flag combinations maps to exactly one state.
        return when {
            isEnabledAsStudent && isPaid -> TrainerModeState.ENABLED_AND_PAID
            !isEnabledAsStudent && isPaid -> TrainerModeState.DISABLED_BUT_PAID
            isEnabledAsStudent && !isPaid -> TrainerModeState.ENABLED_BUT_NOT_PAID
            else -> TrainerModeState.DISABLED_AND_NOT_PAID
        }
    }
}
