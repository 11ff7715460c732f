package com.torlaria.gymup.appcore.ui.model

/**
 * Результат проверки разрешения
 *
 * @param granted признак активности (включено ли разрешение в настройках)
 * @param userInteracted взаимодействовал ли пользователь с системным запросом на разрешение (т.е. можно ли еще запросить разрешение)
 * @param reason причина, кратко
 */
data class CheckPermissionResult(
    val granted: Boolean,
    val userInteracted: Boolean,
    val reason: String,
)
