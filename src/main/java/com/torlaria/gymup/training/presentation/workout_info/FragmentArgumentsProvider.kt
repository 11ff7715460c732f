/*
 * Supplies a fragment's arguments bundle on demand, failing with IllegalStateException when the
 * fragment has none.
 */
package com.torlaria.gymup.training.presentation.workout_info

import android.os.Bundle

import androidx.fragment.app.Fragment

internal class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override operator fun invoke(): Bundle {
        return fragment.arguments ?: error("Fragment $fragment has null arguments")
    }
}
