/*
 * Row model for the users list whose equality decides whether the adapter's DiffUtil rebinds a
 * row.
 */
package com.torlaria.gymup.feature.user.presentation.users

import android.graphics.Bitmap
import com.torlaria.gymup.appcore.utils.hash
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.user.domain.User

/**
 * Helper class that's used by list adapter [UsersAdapter]
 */
data class UserItem(
    val user: User,
    val avatarThumb: Bitmap?,
    val selectedAsCurrent: Boolean,
    val activeWorkout: Workout?
) {

    /**
     * Compares the avatar by hash() rather than by reference and the workout only by id, so a
     * workout changed under the same id counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserItem

        if (user != other.user) return false
        if (avatarThumb?.hash() != other.avatarThumb?.hash()) return false
        if (selectedAsCurrent != other.selectedAsCurrent) return false
        if (activeWorkout?.id != other.activeWorkout?.id) return false

        return true
    }

    /**
     * Uses the avatar's allocationByteCount and the workout id; a missing avatar or workout
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + (avatarThumb?.allocationByteCount ?: 0)
        result = 31 * result + selectedAsCurrent.hashCode()
        result = 31 * result + (activeWorkout?.id?.toInt() ?: 0)
        return result
    }
}
