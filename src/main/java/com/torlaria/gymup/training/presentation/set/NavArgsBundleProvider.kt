/*
 * Supplies the fragment's arguments Bundle on each call and throws IllegalStateException when none
 * were set.
 */
package com.torlaria.gymup.training.presentation.set

import android.os.Bundle

import androidx.fragment.app.Fragment

class NavArgsBundleProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
