/*
 * Exposes a fragment's argument Bundle as a function, failing with IllegalStateException when the
 * fragment has no arguments set.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.os.Bundle
import androidx.fragment.app.Fragment

class NavArgsBundleProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle = fragment.arguments ?:
    throw IllegalStateException("Fragment $fragment has null arguments")
}
