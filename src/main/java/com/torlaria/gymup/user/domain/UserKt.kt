@file:JvmName("UserKt")

package com.torlaria.gymup.user.domain

/**
 * Получить наиболее подходящий аватар. Если аватар отсутствует, получаем null
 */
fun UserAvatar.getAvatarOriginOrThumb(): String? {
    // Prefers the uncropped original and falls back to the thumbnail, which may be null.
    return if (originPath == null) thumbPath
    else originPath
}
