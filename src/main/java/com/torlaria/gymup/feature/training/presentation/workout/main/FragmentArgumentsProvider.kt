/*
 * Supplies the fragment's arguments Bundle when invoked, so fragment.arguments is read at call
 * time rather than when the provider is created.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.os.Bundle
import androidx.fragment.app.Fragment

/// Возвращает аргументы фрагмента, падая, если их нет.
class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
