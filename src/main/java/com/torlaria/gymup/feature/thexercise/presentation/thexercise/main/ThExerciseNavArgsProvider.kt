package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.os.Bundle
import androidx.fragment.app.Fragment

// Supplies the fragment's arguments on demand; throws if the fragment has none.
public class ThExerciseNavArgsProvider(private val fragment: Fragment) : () -> Bundle by ({
    /**
     * Arguments are read on each call, so ones set after construction are still seen.
     */
    fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
})
