/*
 * Builds the navigation action from the calculator list to a single calculator, carrying the
 * chosen Calcs value as the calcId argument. Callers can get an instance only through the
 * companion factory, because both the outer constructor and the action class are private.
 */
package com.torlaria.gymup.calc.presentation.calcs

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.torlaria.gymup.R
import com.torlaria.gymup.calc.domain.Calcs
import java.io.Serializable

class CalcsFragmentDirections private constructor() {
  private data class ActionCalcsFragmentToCalcFragment(
    val calcId: Calcs
  ) : NavDirections {
    override val actionId: Int = R.id.action_calcsFragment_to_calcFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        // A new Bundle is built each time arguments is read.
        val result = Bundle()
        // The stored form is picked at run time: Parcelable if Calcs implements it, otherwise
        // Serializable, which an enum satisfies. Any other type throws when the arguments are
        // read.
        if (Parcelable::class.java.isAssignableFrom(Calcs::class.java)) {
          result.putParcelable("calcId", this.calcId as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Calcs::class.java)) {
          result.putSerializable("calcId", this.calcId as Serializable)
        } else {
          throw UnsupportedOperationException(Calcs::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionCalcsFragmentToCalcFragment(calcId: Calcs): NavDirections =
        ActionCalcsFragmentToCalcFragment(calcId)
  }
}
