package com.torlaria.gymup.feature.user.domain

import kotlinx.coroutines.flow.StateFlow

/**
 * Возможность запомнить лицо, от которого приложение выполняет действия
 */
interface CurrentUserManager {

    /**
     * A null here differs from CurrentUser(null): getSqlCondition gives 1=1 for null but user_id
     * IS NULL for CurrentUser(null).
     */
    val currentUser: CurrentUser?

    fun listenCurrentUser(): StateFlow<CurrentUser?>

    fun setCurrentUser(currentUser: CurrentUser?)

    fun resetCurrentUser()
}
