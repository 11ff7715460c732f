/*
 * Supplies a fragment's arguments bundle on demand, throwing IllegalStateException that names the
 * fragment when no arguments were set.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsGetter(private val fragment: Fragment) : Function0<Bundle> {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException(
                "Fragment "
                        + fragment
                        + " has null arguments"
            )
    }
}
