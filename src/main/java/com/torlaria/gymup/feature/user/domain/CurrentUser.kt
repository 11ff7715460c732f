package com.torlaria.gymup.feature.user.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Аккаунт пользователя, с правами которого работает приложение
 */
@Parcelize
data class CurrentUser(
    val user: User?
) : Parcelable
