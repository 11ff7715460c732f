package com.torlaria.gymup.feature.training.presentation.workout.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/// Отдает сам фрагмент как владельца ViewModelStore.
class FragmentOwnerProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        // androidx Fragment implements ViewModelStoreOwner.
        return fragment
    }
}
