/*
 * Supplies a fragment's arguments Bundle on demand and fails fast when none were set.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(private val fragment: Fragment) : Function0<Bundle> {
    override operator fun invoke(): Bundle {
        val args = fragment.arguments
        // Throws IllegalStateException naming the fragment if arguments is null at call time.
        checkNotNull(args) { "Fragment " + fragment + " has null arguments" }
        return args
    }
}
