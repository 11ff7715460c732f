@file:JvmName("UserRepoKt")

package com.torlaria.gymup.user.domain

/**
 * Получить id текущего пользователя. Если текущего пользователя нет, получаем null
 */
fun UserRepo.getCurrUserId(): Long? {
    // Null both when there is no CurrentUser and when its user is null.
    return getCurrentUser()?.user?.id
}
