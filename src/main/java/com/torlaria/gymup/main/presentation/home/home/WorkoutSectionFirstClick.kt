/*
 * Click handler usable as a (View) -> Unit listener. It opens the workout screen for a fixed
 * workout id with actionOnStart set to 1, navigating through the fragment's NavController via
 * navigateSafe. The clicked view is ignored.
 */
package com.torlaria.gymup.main.presentation.home.home

import android.view.View

import androidx.navigation.fragment.findNavController

import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragment
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragmentDirections

private class WorkoutSectionFirstClick(
    private val workoutId: Long,
    private val fragment: HomeFragment
) : (View) -> Unit {
    override fun invoke(it: View) {
        val action = HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(
            workoutId = workoutId,
            actionOnStart = 1
        )
        fragment.findNavController().navigateSafe(action)
    }
}
