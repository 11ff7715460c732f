/*
 * Click handler that opens the workout screen for a fixed workout id with actionOnStart set to 2.
 * Apart from that value, it matches the first-click handler and ignores the clicked view.
 */
package com.torlaria.gymup.main.presentation.home.home

import android.view.View

import androidx.navigation.fragment.findNavController

import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragment
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragmentDirections

private class WorkoutSectionSecondClick(
    private val workoutId: Long,
    private val fragment: HomeFragment
) : (View) -> Unit {
    override fun invoke(it: View) {
        val action = HomeFragmentDirections
            .actionHomeFragmentToWorkoutFragment(
                workoutId = workoutId,
                actionOnStart = 2
            )
        fragment.findNavController().navigateSafe(action)
    }
}
