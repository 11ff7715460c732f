/*
 * Wraps a fragment reference and hands back that same instance whenever invoked.
 */
package com.torlaria.gymup.training.presentation.workout

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
