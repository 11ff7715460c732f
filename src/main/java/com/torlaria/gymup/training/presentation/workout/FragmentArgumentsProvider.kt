/*
 * Returns the wrapped fragment's arguments Bundle on demand, reading it at call time and failing
 * fast when none were set.
 */
package com.torlaria.gymup.training.presentation.workout

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgumentsProvider(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke(): Bundle {
        val args = fragment.arguments
        // Missing arguments stop here with an IllegalStateException that names the fragment.
        if (args == null) {
            throw IllegalStateException("Fragment $fragment has null arguments")
        }
        return args
    }
}
