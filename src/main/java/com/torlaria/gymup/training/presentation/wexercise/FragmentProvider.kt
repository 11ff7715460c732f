/*
 * Wraps a fixed fragment as a no-argument function that returns it.
 */
package com.torlaria.gymup.training.presentation.wexercise

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
