/*
 * Fragments implementing this choose how MyFragment reacts when the current user changes.
 */
package com.torlaria.gymup.common.presentation.base.fragment

/**
 * Контроллер смены пользователя.
 */
interface UserChangeController {

    fun getUserIntegrationLevel(): UserIntegrationLevel
}
