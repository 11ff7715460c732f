/*
 * Always returns the fragment it was built with, so that fragment serves as the
 * ViewModelStoreOwner.
 */
package com.torlaria.gymup.training.presentation.workout_info

import androidx.fragment.app.Fragment

/** ViewModelStoreOwner — текущий фрагмент. */
internal class ViewModelOwnerProvider(private val fragment: Fragment): () -> Fragment {
    override operator fun invoke(): Fragment {
        return fragment
    }
}
