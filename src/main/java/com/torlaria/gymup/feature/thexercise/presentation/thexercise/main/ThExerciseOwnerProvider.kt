package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

public class ThExerciseOwnerProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner by ({
    /**
     * This cast always succeeds because Fragment implements ViewModelStoreOwner.
     */
    fragment as ViewModelStoreOwner
})
