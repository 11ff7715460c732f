package com.torlaria.gymup.appcore.ui.base.fragment

/**
 * Возвращает [UserIntegrationLevel], указывающий действия, которые фрагмент должен выполнять при
 * переключении пользователя во время его работы.
 */
interface UserChangeController {

    /**
     * MyFragment re-navigates on ALLOW_CHANGE_AND_UPDATE_ON_CHANGE and pops back otherwise.
     */
    val userIntegrationLevel: UserIntegrationLevel
}
