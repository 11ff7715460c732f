/*
 * Builds the navigation action that leads from the calculator list to the calculator screen. It
 * packs the chosen Calcs value into the argument Bundle under "calcId", the same key that
 * CalcFragmentArgs reads back.
 */
package com.torlaria.gymup.feature.calc.presentation.calcs

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.calc.domain.Calcs
import java.io.Serializable

class CalcsFragmentDirections private constructor() {
    /**
     * Kept private, so callers obtain it only as a NavDirections through the factory below.
     */
    private data class ActionCalcsFragmentToCalcFragment(
        val calcId: Calcs
    ) : NavDirections {
        override val actionId: Int = R.id.action_calcsFragment_to_calcFragment

        /**
         * Rebuilt on every read; for the Calcs enum the Serializable branch stores the value.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Calcs::class.java)) {
                    result.putParcelable("calcId", this.calcId as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Calcs::class.java)) {
                    result.putSerializable("calcId", this.calcId as Serializable)
                } else {
                    throw UnsupportedOperationException(Calcs::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionCalcsFragmentToCalcFragment(calcId: Calcs): NavDirections {
            return ActionCalcsFragmentToCalcFragment(calcId)
        }
    }
}
