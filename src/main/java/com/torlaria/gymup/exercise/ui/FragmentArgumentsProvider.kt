/*
 * Supplies the fragment's arguments bundle on demand and throws IllegalStateException if none were
 * set, so callers always get a non-null Bundle.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
