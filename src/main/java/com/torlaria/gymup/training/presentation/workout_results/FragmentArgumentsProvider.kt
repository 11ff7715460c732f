/*
 * Supplies a fragment's arguments bundle on demand and throws IllegalStateException when the
 * fragment was created without arguments.
 */
package com.torlaria.gymup.training.presentation.workout_results

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
