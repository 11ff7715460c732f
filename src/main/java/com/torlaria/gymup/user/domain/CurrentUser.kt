package com.torlaria.gymup.user.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @param user Текущий пользователь. Если null - то в БД нет пользователей
 */
@Parcelize
data class CurrentUser(
    val user: User?
) : Parcelable
