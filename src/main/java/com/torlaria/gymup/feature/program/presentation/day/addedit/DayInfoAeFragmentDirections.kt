/*
 * Builds the navigation action from the day add/edit screen to the day screen, pairing the
 * action's resource id with a Bundle that holds dayId under the key "dayId".
 */
package com.torlaria.gymup.feature.program.presentation.day.addedit

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class DayInfoAeFragmentDirections private constructor() {
  private data class ActionDayInfoAeFragmentToDayFragment(
    val dayId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_dayInfoAeFragment_to_dayFragment

    /**
     * A getter rather than a stored value, so each read returns a new Bundle.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putLong("dayId", this.dayId)
      return result
    }
  }

  companion object {
    fun actionDayInfoAeFragmentToDayFragment(dayId: Long): NavDirections =
        ActionDayInfoAeFragmentToDayFragment(dayId)
  }
}
