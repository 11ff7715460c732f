package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgumentsGetter(
    private val fragment: Fragment
) : Function0<Bundle> {
    /**
     * Throws instead of returning null when the fragment was created without arguments.
     */
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
