/*
 * Prefers the original avatar path, then the thumbnail, else null.
 */
@file:JvmName("UserKt")

package com.torlaria.gymup.feature.user.domain

fun UserAvatar.getAvatarOriginOrThumb(): String? = originPath ?: thumbPath
