package com.torlaria.gymup.feature.training.presentation.set

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Returns the fragment's arguments, failing if they are missing
 */
private class FragmentArgsBundle(
    private val fragment: Fragment
) : Function0<Bundle> {

    /**
     * Arguments are read at call time, so invoking before they are set throws.
     */
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}
