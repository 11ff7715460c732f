/*
 * Classifies trainer mode into one of four states by combining the stored on/off preference, which
 * defaults to off, with the backend purchase flag and its expiry. Both inputs are read afresh on
 * each call.
 */
package com.torlaria.gymup.user.domain

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.user.domain.TrainerModeState.DISABLED_AND_NOT_PAID
import com.torlaria.gymup.user.domain.TrainerModeState.DISABLED_BUT_PAID
import com.torlaria.gymup.user.domain.TrainerModeState.ENABLED_AND_PAID
import com.torlaria.gymup.user.domain.TrainerModeState.ENABLED_BUT_NOT_PAID

class GetTrainerModeUseCase(
    private val prefRepo: PrefRepo,
    private val backendBillingRepo: BackendBillingRepo
) {
    fun execute(): TrainerModeState {
        val enabled: Boolean = prefRepo.getBoolean("trainerModeEnabled", false)
        // Paid needs the purchase flag and an expiry later than now, and a null expiry never
        // lapses. For example, an expiry of 1000 with the time now at 2000 gives unpaid.
        val isPaid: Boolean = backendBillingRepo.trainerMode &&
                (backendBillingRepo.trainerModeExpiredOnMs
                    ?: Long.MAX_VALUE) > System.currentTimeMillis()
        return if (enabled) {
                if (isPaid) ENABLED_AND_PAID
                else ENABLED_BUT_NOT_PAID
            } else {
                if (isPaid) DISABLED_BUT_PAID
                else DISABLED_AND_NOT_PAID
            }
    }

}
