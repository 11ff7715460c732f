/*
 * Supplies the fragment's arguments Bundle on demand, and throws IllegalStateException instead of
 * returning null when none were set.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import android.os.Bundle

import androidx.fragment.app.Fragment

public class FragmentArgsBundleProvider(private val fragment: Fragment) : () -> Bundle {

    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
