package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

public class ThExerciseOwnerProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner by ({
    /**
     * Fragment implements ViewModelStoreOwner, so the fragment itself is the owner.
     */
    fragment
})
