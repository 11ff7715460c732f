package com.torlaria.gymup.feature.user.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Пользователь, чьи данные могут храниться в БД.
 */
@Parcelize
data class User(
    var id: Long,
    val guid: String,
    val createdAt: Long,
    val name: String,
    val comment: String?,
    val userAvatar: UserAvatar?
) : Parcelable
