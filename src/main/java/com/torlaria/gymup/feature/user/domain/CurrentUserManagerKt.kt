@file:JvmName("CurrentUserManagerKt")

package com.torlaria.gymup.feature.user.domain

/**
 * Возвращает id текущего пользователя приложения, либо null
 */
val CurrentUserManager.currUserId: Long? get() = this.currentUser?.user?.id
