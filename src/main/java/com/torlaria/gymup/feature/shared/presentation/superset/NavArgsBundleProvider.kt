package com.torlaria.gymup.feature.shared.presentation.superset

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Provider that returns [Bundle] instance.
 *
 * @constructor Create a [NavArgsBundleProvider] for current [fragment].
 */
class NavArgsBundleProvider(private val fragment: Fragment) : () -> Bundle  {

    /**
     * Throws instead of returning an empty bundle, so navigation to this fragment must always
     * supply arguments.
     */
    override fun invoke(): Bundle = fragment.arguments
        ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
