/*
 * Serves callers that take a ViewModelStoreOwner producer, so the view models they create live in
 * the fragment's own store.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provides the fragment itself as the [ViewModelStoreOwner].
 */
internal class ViewModelOwnerProvider(
    private val fragment: Fragment
) : () -> ViewModelStoreOwner {

    override operator fun invoke(): ViewModelStoreOwner = fragment
}
