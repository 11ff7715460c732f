/*
 * Builds an SQL filter on user_id for the current user; a null receiver yields "1=1", which
 * matches every row.
 */
@file:JvmName("CurrentUserKt")

package com.torlaria.gymup.feature.user.domain

fun CurrentUser?.getSqlCondition(): String {
    return when {
        this == null -> "1=1"
        this.user != null -> "user_id=" + this.user.id
        else -> "user_id IS NULL"
    }
}
