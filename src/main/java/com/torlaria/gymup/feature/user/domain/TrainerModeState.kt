/*
 * Covers the four combinations of trainer mode being switched on and being paid.
 */
package com.torlaria.gymup.feature.user.domain

enum class TrainerModeState {
    DISABLED_AND_NOT_PAID,
    DISABLED_BUT_PAID,
    ENABLED_BUT_NOT_PAID,
    ENABLED_AND_PAID
}
