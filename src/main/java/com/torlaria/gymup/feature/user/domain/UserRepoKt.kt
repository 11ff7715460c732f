@file:JvmName("UserRepoKt")

package com.torlaria.gymup.feature.user.domain

/**
 * Id of the current user, or null if there is none.
 */
val UserRepo.currUserId: Long?
    get() = this.currentUser?.user?.id
