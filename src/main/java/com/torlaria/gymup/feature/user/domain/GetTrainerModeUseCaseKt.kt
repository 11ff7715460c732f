/*
 * Boolean views of TrainerModeState that test payment and enablement separately.
 */
@file:JvmName("GetTrainerModeUseCaseKt")

package com.torlaria.gymup.feature.user.domain

val TrainerModeState.isPaid: Boolean
    get() = this == TrainerModeState.DISABLED_BUT_PAID || this == TrainerModeState.ENABLED_AND_PAID

val TrainerModeState.isDisabled: Boolean
    get() = this == TrainerModeState.DISABLED_BUT_PAID || this == TrainerModeState.DISABLED_AND_NOT_PAID

/**
 * Is true for both ENABLED states, including ENABLED_BUT_NOT_PAID.
 */
val TrainerModeState.isEnabled: Boolean
    get() = !isDisabled
