@file:JvmName("CurrentUserKt")

package com.torlaria.gymup.user.domain

/**
 * Доп. SQL условие для выборки по нужному пользователю ( для WHERE)
 */
fun CurrentUser?.getSqlCondition(): String {
    // A null receiver adds no filter, while a null user matches rows with no user_id.
    return when {
        this == null -> "1=1"
        user == null -> "user_id IS NULL"
        else -> "user_id=${user.id}"
    }
}
