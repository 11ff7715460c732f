package com.torlaria.gymup.feature.training.presentation.wexercise.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class FragmentStoreOwnerProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        // Fragment implements ViewModelStoreOwner, so this cast cannot fail.
        return fragment as ViewModelStoreOwner
    }
}
