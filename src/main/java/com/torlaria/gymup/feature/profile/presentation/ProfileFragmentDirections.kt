/*
 * Builds navigation directions from the profile screen to the users screen, carrying one
 * selectionMode flag; callers use the companion factory because the outer constructor is private.
 */
package com.torlaria.gymup.feature.profile.presentation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ProfileFragmentDirections private constructor() {
  private data class ActionProfileFragmentToUsersFragment(
    val selectionMode: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_profileFragment_to_usersFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // A new Bundle is built on every read of arguments.
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  public companion object {
    public fun actionProfileFragmentToUsersFragment(selectionMode: Boolean = false): NavDirections
        = ActionProfileFragmentToUsersFragment(selectionMode)
  }
}
