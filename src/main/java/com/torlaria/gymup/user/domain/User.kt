/*
 * Mutable Parcelable user record. It must stay Parcelable because CurrentUser parcelizes it as a
 * field.
 */
package com.torlaria.gymup.user.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class User(
    var id: Long,
    var guid: String,
    var createdAt: Long,
    var name: String,
    var comment: String?,
    var userAvatar: UserAvatar?
) : Parcelable
