package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Provides lazy access to the [arguments][Fragment.getArguments] of a fragment.
 */
internal class NavArgsBundleProvider(
    private val fragment: Fragment
) : () -> Bundle {

    override fun invoke(): Bundle {
        // Throws rather than returning an empty Bundle when the fragment has no arguments.
        return fragment.arguments ?: throw IllegalStateException(
            "Fragment ${fragment} has null arguments"
        )
    }
}
