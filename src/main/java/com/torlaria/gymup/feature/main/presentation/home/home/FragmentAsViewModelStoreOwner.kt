package com.torlaria.gymup.feature.main.presentation.home.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class FragmentAsViewModelStoreOwner(private val fragment: Fragment) :
    Function0<ViewModelStoreOwner> {
    /**
     * The cast always succeeds, since androidx Fragment implements ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStoreOwner =
        fragment as ViewModelStoreOwner
}
