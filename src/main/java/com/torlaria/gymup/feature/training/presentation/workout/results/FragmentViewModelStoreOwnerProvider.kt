/*
 * Returns the wrapped fragment itself as the ViewModelStoreOwner, so view models are kept in the
 * fragment's store.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

public class FragmentViewModelStoreOwnerProvider(private val fragment: Fragment) : () ->
        ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner = fragment
}
