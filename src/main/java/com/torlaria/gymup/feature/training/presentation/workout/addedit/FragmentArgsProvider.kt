/*
 * Supplies a fragment's arguments Bundle on demand and throws IllegalStateException if the
 * fragment has none.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgsProvider(
    private val fragment: Fragment
) : () -> Bundle {

    override operator fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
