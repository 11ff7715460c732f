package com.torlaria.gymup.feature.main.presentation.home.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class FragmentAsViewModelStoreOwner(private val fragment: Fragment) :
    Function0<ViewModelStoreOwner> {
    /**
     * androidx Fragment implements ViewModelStoreOwner, so the fragment itself is the owner.
     */
    override fun invoke(): ViewModelStoreOwner =
        fragment
}
