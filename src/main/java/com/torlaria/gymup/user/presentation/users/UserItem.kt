/*
 * Holds what one user row shows and defines the equality used for list diffing. The user is
 * compared in full, the avatar by hash, and the active workout by id only, so a changed workout
 * with the same id counts as equal.
 */
package com.torlaria.gymup.user.presentation.users

import android.graphics.Bitmap
import com.torlaria.gymup.common.utils.hash
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.user.domain.User

data class UserItem(
    var user: User,
    var avatarThumb: Bitmap?,
    var selectedAsCurrent: Boolean,
    var activeWorkout: Workout?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserItem

        if (user != other.user) return false
        // Avatars compare by hash() value, not by reference, so two bitmap objects with the same
        // hash match, and two null avatars match too.
        if (avatarThumb?.hash() != other.avatarThumb?.hash()) return false
        if (selectedAsCurrent != other.selectedAsCurrent) return false
        if (activeWorkout?.id != other.activeWorkout?.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + (avatarThumb?.allocationByteCount ?: 0)
        result = 31 * result + selectedAsCurrent.hashCode()
        result = 31 * result + (activeWorkout?.id?.toInt() ?: 0)
        return result
    }
}
