/*
 * Routes an incoming launch Intent to a screen in the main navigation graph, first by its data URI
 * and then, if no URI pattern matches, by a "command" string extra with an optional "entityId"
 * extra. checkAutoForward is the only public entry point and picks one private navigate method.
 * Each of those first selects a bottom-navigation tab and pops back to that tab's root, then
 * pushes one or more destinations on top. For workout exercises and supersets, the repository
 * lookup supplies the parent workout id so the back stack can be rebuilt.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.Intent
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.databinding.ActivityMainBinding
import com.torlaria.gymup.feature.shared.domain.isInsideSuperset
import com.torlaria.gymup.feature.shared.presentation.superset.SupersetInfoAeFragment
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import timber.log.Timber

/**
 * Holds only the repository; the binding and NavController are passed into each call, so one
 * instance can serve any activity instance.
 */
class MainActivityNavigateHelper(
    private val wExerciseRepo: WExerciseRepo
) {

    /**
     * Returns after the first matching URI branch, so extras are read only when no URI pattern
     * applies, including when the Intent has no data. Example: host "workouts" with last segment
     * "42" opens the home tab, then workoutFragment with workoutId 42.
     */
    fun checkAutoForward(intent: Intent, binding: ActivityMainBinding, navController: NavController) {
        // Stops here when DeeplinkDeduplicator.shouldHandle returns false for this Intent, so no
        // navigation happens.
        if (!DeeplinkDeduplicator.shouldHandle(intent)) {
            Timber.i("Duplicate deeplink ignored: ${intent.data}")
            return
        }
        val uri = intent.data
        when {
            // Matches either the path form or the host form of the link; the "code" query
            // parameter may be null and is passed on unchanged.
            uri?.path == "/app/get_program.php" || uri?.host == "get_program" -> {
                navigateToProgramsForImport(binding, navController, importCode = uri?.getQueryParameter("code"))
                return
            }
            uri?.path?.startsWith("/app/exercises/") == true || uri?.host == "exercises" -> {
                navigateToThExercisesForImport(binding, navController, importGuid = uri?.lastPathSegment)
                return
            }
            uri?.host == "workouts" -> {
                // A last segment that is not a number becomes null, which leaves the user on the
                // home tab root with no workout opened.
                navigateToWorkout(binding, navController, uri.lastPathSegment?.toLongOrNull())
                return
            }
            uri?.host == "wexercises" -> {
                navigateToWExercise(binding, navController, uri.lastPathSegment?.toLongOrNull())
                return
            }
        }
        val command = intent.getStringExtra("command")
        val entityId = intent.getLongOrNull("entityId")

        // A null or unrecognised command falls through without navigating.
        when (command) {
            "openThExercises" -> navigateToThExercises(binding, navController)
            "createWorkout" -> navigateToCreateWorkout(binding, navController)
            "openWorkoutWithId" -> navigateToWorkout(binding, navController, entityId)
            "createBParam" -> navigateToCreateBParam(binding, navController)
            "openWExerciseWithId" -> navigateToWExercise(binding, navController, entityId)
            "openSupersetWithId" -> navigateToSuperset(binding, navController, entityId)
            "openCalcs" -> navigateToCalcs(binding, navController)
            "openTimerSettings" -> navigateToTimerSettings(binding, navController)
        }
    }

    private fun navigateToCalcs(binding: ActivityMainBinding, navController: NavController) {
        openRootTab(binding, navController, R.id.moreFragment)
        navController.navigate(R.id.calcsFragment)
    }

    private fun navigateToThExercises(binding: ActivityMainBinding, navController: NavController) {
        openRootTab(binding, navController, R.id.handbooksFragment)
        // Every id-like argument in these bundles is Long.MIN_VALUE rather than a real id.
        navController.navigate(R.id.thExercisesFragment,
            bundleOf("destThExerciseId" to Long.MIN_VALUE))
    }

    private fun navigateToCreateBParam(binding: ActivityMainBinding, navController: NavController) {
        openRootTab(binding, navController, R.id.notebooksFragment)
        navController.navigate(R.id.bParamInfoAeFragment, bundleOf(
            "bParamId" to Long.MIN_VALUE,
            "thBParamId" to Long.MIN_VALUE,
            "fixTime" to Long.MIN_VALUE
        ))
    }

    private fun navigateToCreateWorkout(binding: ActivityMainBinding, navController: NavController) {
        openRootTab(binding, navController, R.id.homeFragment)
        navController.navigate(R.id.workoutInfoAeFragment, bundleOf(
            "startDate" to Long.MIN_VALUE,
            "workoutId" to Long.MIN_VALUE,
            "workoutIdCloned" to Long.MIN_VALUE,
            "dayId" to Long.MIN_VALUE
        ))
    }

    private fun navigateToThExercisesForImport(binding: ActivityMainBinding, navController: NavController,
                                               importGuid: String?) {
        openRootTab(binding, navController, R.id.handbooksFragment)
        navController.navigate(R.id.thExercisesFragment, bundleOf(
            "importGuid" to importGuid,
            "destThExerciseId" to Long.MIN_VALUE
        ))
    }

    private fun navigateToTimerSettings(binding: ActivityMainBinding, navController: NavController) {
        openRootTab(binding, navController, R.id.moreFragment)
        navController.navigate(R.id.preferencesTimerFragment)
    }

    private fun navigateToProgramsForImport(binding: ActivityMainBinding, navController: NavController,
                                            importCode: String?) {
        openRootTab(binding, navController, R.id.notebooksFragment)
        navController.navigate(R.id.programsFragment, bundleOf(
            "importCode" to importCode,
            "addingTime" to Long.MIN_VALUE
        ))
    }

    private fun openRootTab(binding: ActivityMainBinding, navController: NavController,
                            @IdRes rootTabId: Int) {
        // The tab is selected before the pop so that popBackStack can act on that tab's root
        // destination.
        binding.bnvNavigation.selectedItemId = rootTabId
        // With inclusive false, the root stays and everything above it is removed; if the root is
        // not on the back stack, NavController pops nothing and returns false.
        navController.popBackStack(rootTabId, inclusive = false)
    }

    private fun navigateToWorkout(binding: ActivityMainBinding, navController: NavController, workoutId: Long?) {
        openRootTab(binding, navController, R.id.homeFragment)
        workoutId ?: return

        navController.navigate(R.id.workoutFragment, bundleOf(
            "workoutId" to workoutId,
            "actionOnStart" to Int.MIN_VALUE
        ))
    }

    private fun navigateToWExercise(binding: ActivityMainBinding, navController: NavController,
                                    wExerciseId: Long?) {
        openRootTab(binding, navController, R.id.homeFragment)
        // A null id, or an id the repository does not find, stops after the tab switch.
        val wExercise = wExerciseRepo.getWExercise(wExerciseId) ?: return

        // Pushes the parent workout first so that Back from the exercise returns through the
        // workout, and through the superset when there is one.
        navController.navigate(R.id.workoutFragment, bundleOf(
            "workoutId" to wExercise.workoutId,
            "actionOnStart" to Int.MIN_VALUE
        ))
        if (wExercise.isInsideSuperset()) {
            // The superset screen gets the exercise's parentId, not the exercise id.
            navController.navigate(R.id.supersetInfoAeFragment, bundleOf(
                "entityType" to SupersetInfoAeFragment.ENTITY_TYPE_WORKOUT_EXERCISE,
                "entityId" to wExercise.parentId
            ))
        }
        navController.navigate(R.id.wExerciseFragment, bundleOf(
            "wExerciseId" to wExerciseId
        ))
    }

    private fun navigateToSuperset(binding: ActivityMainBinding, navController: NavController,
                                   wExerciseId: Long?) {
        openRootTab(binding, navController, R.id.homeFragment)
        val wExercise = wExerciseRepo.getWExercise(wExerciseId) ?: return
        navController.navigate(R.id.workoutFragment, bundleOf(
            "workoutId" to wExercise.workoutId,
            "actionOnStart" to Int.MIN_VALUE
        ))
        // Unlike navigateToWExercise, the superset screen here receives the incoming id itself as
        // entityId.
        navController.navigate(R.id.supersetInfoAeFragment, bundleOf(
            "entityType" to SupersetInfoAeFragment.ENTITY_TYPE_WORKOUT_EXERCISE,
            "entityId" to wExerciseId
        ))
    }

}
