/*
 * Builds navigation actions from the users screen: one to the user info screen carrying a userId,
 * and one to the profile screen with no arguments. The private constructor leaves the companion
 * factories as the only entry points.
 */
package com.torlaria.gymup.user.presentation.users

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class UsersFragmentDirections private constructor() {
    private data class ActionUsersFragmentToUserInfoAeFragment(
        val userId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_usersFragment_to_userInfoAeFragment

        /**
         * A new Bundle is built on each read, with the id stored as a Long under the key userId.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("userId", this.userId)
                return result
            }
    }

    companion object {
        fun actionUsersFragmentToUserInfoAeFragment(userId: Long): NavDirections =
            ActionUsersFragmentToUserInfoAeFragment(userId)

        fun actionUsersFragmentToProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_usersFragment_to_profileFragment)
    }
}
