/*
 * Supplies a fragment's arguments Bundle on demand and throws IllegalStateException when the
 * fragment has none, so callers never receive null.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class NavArgsBundleProvider(
    private val fragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle {
        val bundle = fragment.arguments
        return bundle ?: throw IllegalStateException(
            "Fragment " + fragment + " has null arguments"
        )
    }
}
