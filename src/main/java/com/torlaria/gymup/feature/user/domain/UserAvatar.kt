package com.torlaria.gymup.feature.user.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Аватар пользователя
 * @param originPath путь до файла с исходным аватаром
 * @param thumbPath путь до файла с уменьшенным аватаром
 */
@Parcelize
data class UserAvatar(
    val originPath: String? = null,
    val thumbPath: String? = null
) : Parcelable
