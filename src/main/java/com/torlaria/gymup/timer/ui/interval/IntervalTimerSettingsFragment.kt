/*
 * Lets the user set preparation, work, rest and interval count for an interval timer, shows a live
 * summary of time and part counts, and launches the timer. Four stepper controls are built over
 * the layout's edit texts and buttons. updateViews copies the held settings into them, and any
 * stepper change recomputes the summary. Start copies the stepper values back into the settings,
 * calls saveToPref and opens IntervalTimerActivity with the exercise id from the navigation
 * arguments. The menu items replace the held settings through setDefaults or setLast and then
 * refresh the steppers.
 */
package com.torlaria.gymup.timer.ui.interval

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.view.EditTextWithButtons
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.databinding.FragmentIntervalTimerSettingsBinding

/**
 * Настройки интервального таймера
 */
class IntervalTimerSettingsFragment : MyFragment() {

    /**
     * Carries wExerciseId, where -1L means the screen was opened without an exercise, as the
     * timers list does.
     */
    private val args by navArgs<IntervalTimerSettingsFragmentArgs>()
    private lateinit var binding: FragmentIntervalTimerSettingsBinding
    private lateinit var etwbPreparation: EditTextWithButtons
    private lateinit var etwbWork: EditTextWithButtons
    private lateinit var etwbRest: EditTextWithButtons
    private lateinit var etwbIntervals: EditTextWithButtons
    /**
     * Feeds the steppers in updateViews and receives their values on Start; each fragment instance
     * starts from a new IntervalTimerSettings.
     */
    private var intervalTimerSettings: IntervalTimerSettings = IntervalTimerSettings()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentIntervalTimerSettingsBinding.inflate(layoutInflater)
        // tunes editTextWithButtons
        etwbPreparation = EditTextWithButtons(
            binding.ibDecreasePreparation,
            binding.etPreparation,
            binding.ibIncreasePreparation
        )
        // Work and interval count are held at a minimum of 1, so the summary always has at least
        // one work part. Preparation and rest keep the stepper's own minimum, and updateStat
        // treats a zero there as no part.
        etwbWork = EditTextWithButtons(
            binding.ibDecreaseWork,
            binding.etWork,
            binding.ibIncreaseWork
        ).apply {
            minValue = 1
        }
        etwbRest = EditTextWithButtons(
            binding.ibDecreaseRest,
            binding.etRest,
            binding.ibIncreaseRest
        )
        etwbIntervals = EditTextWithButtons(
            binding.ibDecreaseIntervals,
            binding.etIntervals,
            binding.ibIncreaseIntervals
        ).apply {
            minValue = 1
        }

        // updateViews must run before updateStat because the summary reads the stepper values.
        // Listeners are attached only after this initial fill.
        updateViews()
        updateStat()
        setListeners()
        setHasOptionsMenu(true)
        return binding.root
    }

    private fun setListeners() {
        binding.btnStart.setOnClickListener {
            // The settings object takes the stepper values only here, so edits are not stored
            // until Start is pressed.
            intervalTimerSettings.preparation = etwbPreparation.value
            intervalTimerSettings.work = etwbWork.value
            intervalTimerSettings.rest = etwbRest.value
            intervalTimerSettings.intervals = etwbIntervals.value
            intervalTimerSettings.saveToPref()
            startActivity(
                IntervalTimerActivity.getIntent(act, intervalTimerSettings, args.wExerciseId)
            )
            // When an exercise is attached, this screen is popped so it does not stay on the back
            // stack. When opened from the timers list with -1L, it stays.
            if (args.wExerciseId != -1L) {
                findNavController().popBackStack()
            }
        }

        // Each stepper change rebuilds the summary from the current stepper values, not from
        // intervalTimerSettings.
        etwbPreparation.setOnChangeListener(EditTextWithButtons.OnChangeListener {
            updateStat()
        })
        etwbWork.setOnChangeListener(EditTextWithButtons.OnChangeListener {
            updateStat()
        })
        etwbRest.setOnChangeListener(EditTextWithButtons.OnChangeListener {
            updateStat()
        })
        etwbIntervals.setOnChangeListener(EditTextWithButtons.OnChangeListener {
            updateStat()
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_interval_timer_settings, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_set_defaults -> {
                intervalTimerSettings.setDefaults()
                updateViews()
            }
            R.id.menu_set_last -> {
                intervalTimerSettings.setLast()
                updateViews()
            }
        }
        // Returns the superclass result even for the two items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun updateViews() {
        etwbPreparation.value = intervalTimerSettings.preparation
        etwbWork.value = intervalTimerSettings.work
        etwbRest.value = intervalTimerSettings.rest
        etwbIntervals.value = intervalTimerSettings.intervals
    }

    /**
     * Counts one preparation part if its time is non-zero, one work part per interval, and one
     * rest part between each pair of intervals when rest is non-zero. Each part count is
     * multiplied by its time. For example, preparation 10, work 30, rest 15 and 4 intervals give
     * 1+4+3 = 8 parts and 10+120+45 = 175 in total.
     */
    private fun updateStat() {
        var statStr: String
        var preparationPartsCount = 0
        val workPartsCount = etwbIntervals.value
        var restPartsCount = 0

        if (etwbPreparation.value != 0) {
            preparationPartsCount = 1
        }
        if (etwbRest.value != 0) {
            // Rest only falls between intervals, so with 1 interval there are 0 rest parts and the
            // rest line is left out.
            restPartsCount = etwbIntervals.value - 1
        }
        val totalPartsCount = preparationPartsCount + workPartsCount + restPartsCount
        val prepareTime = preparationPartsCount * etwbPreparation.value
        val workTime = workPartsCount * etwbWork.value
        val restTime = restPartsCount * etwbRest.value
        val totalTime = prepareTime + workTime + restTime
        statStr = getString(
            R.string.timer_statTotal_msg,
            DateUtils.getSmartFormattedTime(totalTime),
            totalPartsCount
        )
        // The preparation and rest lines appear only when they have parts, while the work line is
        // always added.
        if (preparationPartsCount > 0) {
            statStr += "\n" + getString(
                R.string.timer_statPreparation_msg,
                DateUtils.getSmartFormattedTime(prepareTime),
                preparationPartsCount
            )
        }
        statStr += "\n" + getString(
            R.string.timer_statWork_msg,
            DateUtils.getSmartFormattedTime(workTime),
            workPartsCount
        )
        if (restPartsCount > 0) {
            statStr += "\n" + getString(
                R.string.timer_statRest_msg,
                DateUtils.getSmartFormattedTime(restTime),
                restPartsCount
            )
        }
        binding.tvStat.text = statStr
    }

}
