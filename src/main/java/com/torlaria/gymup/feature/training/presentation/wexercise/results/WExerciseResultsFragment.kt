/*
 * Shows one exercise's results as three tabs (history, progress, records) in a pager. onCreate
 * loads the exercise by the id from the navigation arguments and subscribes to repo change events
 * for that id; those events only set a flag. onCreateView then reloads the exercise if the flag is
 * set, or pops back when the exercise could not be loaded. After that it builds the pager and sets
 * the toolbar subtitle from the exercise's name.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.databinding.FragmentWexerciseResultsBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.presentation.wexercise.history.WExerciseHistoryFragment
import com.torlaria.gymup.feature.training.presentation.wexercise.progress.WExerciseProgressFragment
import com.torlaria.gymup.feature.training.presentation.wexercise.records.WExerciseRecordsFragment

import org.koin.android.ext.android.inject

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class WExerciseResultsFragment : MyFragment(), UserChangeController {
    private lateinit var binding: FragmentWexerciseResultsBinding
    private val args: WExerciseResultsFragmentArgs by navArgs()
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private val thExerciseRepo: ThExerciseRepo by inject()
    private lateinit var thExercise: ThExercise
    /**
     * Set by the change listener and cleared by checkEntity after it reloads.
     */
    private var thExerciseChanged: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the exercise is missing, returning here leaves thExercise uninitialized, which
        // checkEntity reports as false so the view pops back.
        thExercise = thExerciseRepo.getThExercise(args.thExerciseId) ?: return
        // Events are collected in lifecycleScope, so flagging goes on while the view is gone and
        // the next view rebuild picks up the newest data.
        thExerciseRepo.listenThExerciseChange().filter { it == thExercise.id }
            .onEach { thExerciseChanged = true }
            .launchIn(lifecycleScope)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!checkEntity()) {
            findNavController().popBackStack()
            // Returning null skips building the pager for an exercise that couldn't be loaded.
            return null
        }
        binding = FragmentWexerciseResultsBinding.inflate(layoutInflater)

        val tabTitles = arrayOf(
            getString(R.string.wExercise_history_title),
            getString(R.string.wExercise_progress_title),
            getString(R.string.wExercise_records_title)
        )

        // Create an adapter that when requested, will return a fragment representing an object in
        // the collection.
        val sectionsPagerAdapter =
            AppSectionsPagerAdapter(childFragmentManager, tabTitles, thExercise, args.landmark)

        // Set up the ViewPager, attaching the adapter.
        binding.viewpager.adapter = sectionsPagerAdapter
        // With three tabs, this keeps every page fragment alive when switching tabs.
        binding.viewpager.offscreenPageLimit = 3

        val tabLayout = binding.tabLayout
        // Tab labels come from the adapter's getPageTitle, so they follow the order of tabTitles.
        tabLayout.setupWithViewPager(binding.viewpager)
        toolbarSubTitle = thExercise.bestName
        return binding.root
    }


    // Reloads the exercise if it changed; false when it is missing.
    private fun checkEntity(): Boolean {
        // Uninitialized only when onCreate failed to load the exercise.
        if (!::thExercise.isInitialized) return false

        if (thExerciseChanged) {
            thExerciseChanged = false
            // Reloads by the old id and returns false if the repo no longer returns the exercise.
            thExercise = thExerciseRepo.getThExercise(thExercise.id) ?: return false
        }
        return true
    }


    /**
     * A [CustomPagerAdapter] that returns a fragment corresponding to one of the sections/tabs/
     * pages.
     */
    class AppSectionsPagerAdapter(
        fm: FragmentManager, tabTitles: Array<String>,
        val thExercise: ThExercise,
        val landmark: String?
    ) : CustomPagerAdapter(fm, tabTitles) {
        /**
         * Positions must match the order of tabTitles: 0 history, 1 progress, 2 records; any other
         * index throws.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WExerciseHistoryFragment.newInstanceForViewPager(
                    thExercise.id,
                    landmark
                )
                1 -> WExerciseProgressFragment.newInstanceForViewPager(
                    thExercise.id,
                    landmark
                )
                // Records takes no landmark, unlike the other two tabs.
                2 -> WExerciseRecordsFragment.newInstanceForViewPager(thExercise.id)
                else -> {
                    throw IllegalArgumentException()
                }
            }
        }
    }
}
