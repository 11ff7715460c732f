/*
 * Supplies the fragment's arguments bundle when invoked. If there are none, it throws
 * IllegalStateException at that point.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

class WorkoutInfoAeFragmentNavArgsProvider(private val fragment: Fragment) : Function0<Bundle> {

    override fun invoke(): Bundle {
        val result = fragment.arguments
        if (result != null) {
            return result
        } else {
            throw IllegalStateException("Fragment " + fragment + " has null arguments")
        }
    }
}
