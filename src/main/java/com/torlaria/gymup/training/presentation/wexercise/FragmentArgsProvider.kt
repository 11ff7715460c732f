/*
 * Supplies the fragment's arguments bundle on demand and throws IllegalStateException when the
 * fragment has none, instead of returning null.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentArgsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException(
            "Fragment $fragment has null arguments"
        )
    }
}
