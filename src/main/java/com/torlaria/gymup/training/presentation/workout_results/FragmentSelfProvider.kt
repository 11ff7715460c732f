/*
 * Wraps a fragment in a function that returns that same fragment on every call.
 */
package com.torlaria.gymup.training.presentation.workout_results

import androidx.fragment.app.Fragment

class FragmentSelfProvider(
    private val fragment: Fragment
): () -> Fragment {
    override fun invoke(): Fragment = fragment
}
