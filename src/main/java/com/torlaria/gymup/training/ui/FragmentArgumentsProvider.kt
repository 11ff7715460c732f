/*
 * Supplies a fragment's arguments Bundle on demand and throws IllegalStateException when the
 * fragment has none set.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

private class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle =
        fragment.arguments
            ?: throw IllegalStateException("Fragment " + fragment + " has null arguments")
}
