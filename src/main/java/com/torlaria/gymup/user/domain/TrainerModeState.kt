package com.torlaria.gymup.user.domain

/**
 * Each value combines the local enabled preference with payment status from the backend.
 */
enum class TrainerModeState {
    /**
     * Тренерский режим выключен. Пользователь не оплатил на бэке
     */
    DISABLED_AND_NOT_PAID,

    /**
     * Тренерский режим выключен. Пользователь оплатил на бэке
     */
    DISABLED_BUT_PAID,

    /**
     * Тренерский режим включен. Пользователь не оплатил на бэке
     */
    ENABLED_BUT_NOT_PAID,

    /**
     * Тренерский режим включен. Пользователь оплатил на бэке
     */
    ENABLED_AND_PAID
}
