/*
 * Supplies the fragment's arguments Bundle on demand. It throws IllegalStateException when none
 * were set, so callers never receive null.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {

    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
