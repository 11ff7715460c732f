package com.torlaria.gymup.feature.training.presentation.wexercise.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class FragmentStoreOwnerProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        // Fragment implements ViewModelStoreOwner, so the fragment itself is the owner.
        return fragment
    }
}
