@file:JvmName("GetTrainerModeUseCaseKt")

package com.torlaria.gymup.user.domain

import com.torlaria.gymup.user.domain.TrainerModeState.DISABLED_AND_NOT_PAID
import com.torlaria.gymup.user.domain.TrainerModeState.DISABLED_BUT_PAID
import com.torlaria.gymup.user.domain.TrainerModeState.ENABLED_AND_PAID

/**
 * Какой-то функционал для тренерского режима доступен только если пользователь оплатил тренерский
 * режим
 */
fun TrainerModeState.isPaid(): Boolean {
    // Payment alone decides this, whether or not the mode is enabled.
    return this == DISABLED_BUT_PAID || this == ENABLED_AND_PAID
}

/**
 * Тренерский режим отключен в данный момент
 */
fun TrainerModeState.isDisabled(): Boolean {
    return this == DISABLED_BUT_PAID || this == DISABLED_AND_NOT_PAID
}

/**
 * Тренерский режим включен в данный момент
 */
fun TrainerModeState.isEnabled(): Boolean {
    // Enabled is the complement of disabled, so any state not listed there counts as enabled.
    return !isDisabled()
}
