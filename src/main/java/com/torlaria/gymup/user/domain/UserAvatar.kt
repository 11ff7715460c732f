package com.torlaria.gymup.user.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Both paths default to null, which means the user has no avatar.
 */
@Parcelize
data class UserAvatar(
    /** Оригинальный аватар, без обрезки */
    var originPath: String? = null,

    /** Обрезанный аватар */
    var thumbPath: String? = null
) : Parcelable
