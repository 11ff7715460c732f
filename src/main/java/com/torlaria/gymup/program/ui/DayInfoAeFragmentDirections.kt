/*
 * Builds the navigation request that moves from the day info screen to the day screen and carries
 * one day id.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class DayInfoAeFragmentDirections private constructor() {
  private data class ActionDayInfoAeFragmentToDayFragment(
    val dayId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_dayInfoAeFragment_to_dayFragment

    /**
     * The getter builds a fresh Bundle on every read, so a caller can change the Bundle it gets
     * without changing this object.
     */
    override val arguments: Bundle
      get() {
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
