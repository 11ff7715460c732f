/*
 * Shows one exercise's results in a tabbed view pager, with history, progress and records pages.
 * onCreate loads the ThExercise from the navigation argument id and subscribes to change events
 * for that id. The subscription only raises a flag. checkEntity, called at the start of each
 * onCreateView, reads the flag and reloads the exercise. If loading fails or the exercise has
 * vanished, the view is not built and the screen pops itself off the back stack. The adapter
 * passes the exercise id, and for two pages the landmark, on to each child fragment.
 */
package com.torlaria.gymup.training.ui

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
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.adapter.CustomPagerAdapter
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentCommonViewpagerWithTabsBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class WExerciseResultsFragment : MyFragment() {

    private val args: WExerciseResultsFragmentArgs by navArgs()
    private lateinit var binding: FragmentCommonViewpagerWithTabsBinding
    lateinit var thExercise: ThExercise
    /**
     * Set from the flow callback and cleared by checkEntity, so one or more changes cause a single
     * reload at the next view creation.
     */
    private var thExerciseChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On any load failure thExercise stays uninitialized, and checkEntity later detects this
        // through isInitialized.
        thExercise = try {
            ThExercise(args.thExerciseId)
        } catch (e: Exception) {
            // Returning here also skips the subscription, which must not run because its filter
            // reads thExercise.id.
            return
        }

        ThExerciseManager.listenThExerciseChange().filter { //здесь пока безопасно работать с thExercise
            it == thExercise.id
        }.onEach {
            thExerciseChanged = true
        }.launchIn(lifecycleScope) //автоматическая отмена, если жизненный цикл завершен
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null view together with popBackStack closes the screen without inflating anything.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        //теперь точно нет nullable полей
        binding = FragmentCommonViewpagerWithTabsBinding.inflate(layoutInflater)
        binding.viewpager.adapter = AppSectionsPagerAdapter(
            childFragmentManager,
            arrayOf(
                getString(R.string.wExercise_history_title),
                getString(R.string.wExercise_progress_title),
                getString(R.string.wExercise_records_title)
            ),
            thExercise,
            args.landmark
        )
        // With exactly three pages, a limit of 3 keeps every tab's fragment alive while the user
        // switches tabs.
        binding.viewpager.offscreenPageLimit = 3
        binding.tabLayout.setupWithViewPager(binding.viewpager)
        return binding.root
    }

    /**
     * Returns false when the initial load failed, or when a pending change reload finds the
     * exercise gone. Otherwise it returns true, with thExercise fresh.
     */
    private fun checkEntity(): Boolean {
        if (!::thExercise.isInitialized) {
            return false
        }
        if (thExerciseChanged) {
            thExerciseChanged = false //сбрасываем предыдущее событие
            try {
                thExercise = ThExercise(thExercise.id) //перечитываем изменённое упражнение
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    class AppSectionsPagerAdapter(
        fm: FragmentManager,
        tabTitles: Array<String>,
        val thExercise: ThExercise,
        val landmark: String?
    ) : CustomPagerAdapter(fm, tabTitles) {

        /**
         * Tab order here must match the title array order: 0 history, 1 progress, 2 records.
         * Records gets no landmark, and any other position throws.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WExerciseHistoryFragment.newInstanceForViewPager(thExercise.id, landmark)
                1 -> WExerciseProgressFragment.newInstanceForViewPager(thExercise.id, landmark)
                2 -> WExerciseRecordsFragment.newInstanceForViewPager(thExercise.id)
                else -> throw IllegalArgumentException()
            }
        }
    }
}
