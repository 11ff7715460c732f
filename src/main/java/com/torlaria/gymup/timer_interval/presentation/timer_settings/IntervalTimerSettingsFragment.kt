/*
 * Collects preparation, work, rest and interval values through four stepper widgets, shows a
 * running summary of total time and phase counts, and starts the interval timer. The
 * intervalTimerSettings object is the shared state. updateViews copies its values into the
 * widgets, and the Start button copies the widget values back, saves them and passes them to
 * IntervalTimerActivity. Each widget change reruns updateStat, and the menu items reload the
 * settings as defaults or last used values. The widgets must be built in onCreateView before
 * updateViews, updateStat and setListeners run, because all three read the lateinit fields.
 */
package com.torlaria.gymup.timer_interval.presentation.timer_settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.widget.EditTextWithButtons
import com.torlaria.gymup.databinding.FragmentIntervalTimerSettingsBinding
import com.torlaria.gymup.timer_interval.domain.IntervalTimerSettings
import com.torlaria.gymup.timer_interval.presentation.timer.IntervalTimerActivity

/**
 * Fragment to select interval timer settings and start interval timer
 */
class IntervalTimerSettingsFragment : MyFragment(), MenuProvider {

    private val args: IntervalTimerSettingsFragmentArgs by navArgs()
    private lateinit var binding: FragmentIntervalTimerSettingsBinding

    /**
     * Created once per fragment instance; menu actions and the Start button change it in place
     * rather than replacing it.
     */
    private val intervalTimerSettings = IntervalTimerSettings()

    private lateinit var etwbPreparation: EditTextWithButtons
    private lateinit var etwbWork: EditTextWithButtons
    private lateinit var etwbRest: EditTextWithButtons
    private lateinit var etwbIntervals: EditTextWithButtons

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentIntervalTimerSettingsBinding.inflate(layoutInflater).apply {
            etwbPreparation = EditTextWithButtons(ibDecreasePreparation, etPreparation, ibIncreasePreparation)

            // Only work and intervals get a minimum of 1, so preparation and rest may be zero,
            // which updateStat treats as a skipped phase.
            etwbWork = EditTextWithButtons(ibDecreaseWork, etWork, ibIncreaseWork).apply {
                minValue = 1
            }
            etwbRest = EditTextWithButtons(ibDecreaseRest, etRest, ibIncreaseRest)
            etwbIntervals = EditTextWithButtons(ibDecreaseIntervals, etIntervals, ibIncreaseIntervals).apply {
                minValue = 1
            }
        }
        updateViews()
        updateStat()
        setListeners()

        // Tying the provider to viewLifecycleOwner with RESUMED shows the menu only while this
        // view is resumed and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_interval_timer_settings, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Unknown item ids return false so other menu providers can handle them; true marks the
        // item as consumed.
        when (menuItem.itemId) {
            R.id.menu_set_defaults -> {
                intervalTimerSettings.setDefaults()
                updateViews()
            }
            R.id.menu_set_last -> {
                intervalTimerSettings.setLast()
                updateViews()
            }
            else -> return false
        }
        return true
    }

    private fun updateViews() {
        etwbPreparation.value = intervalTimerSettings.preparation
        etwbWork.value = intervalTimerSettings.work
        etwbRest.value = intervalTimerSettings.rest
        etwbIntervals.value = intervalTimerSettings.intervals
    }

    /**
     * Builds the summary from the widgets' current values, not from intervalTimerSettings.
     * Example: preparation 10, work 30, rest 15, intervals 4 gives counts 1 + 4 + 3 = 8 and times
     * 10 + 120 + 45 = 175 seconds.
     */
    private fun updateStat() {
        val preparationCount = if (etwbPreparation.value != 0) 1 else 0
        val intervalsCount = etwbIntervals.value
        // Rest falls only between intervals, so N intervals give N-1 rests, and a single interval
        // gives none.
        val restCount = if (etwbRest.value == 0) 0 else etwbIntervals.value-1
        val totalCount = preparationCount + intervalsCount + restCount

        val preparationTime = etwbPreparation.value * preparationCount
        val workTime = etwbWork.value * intervalsCount
        val restTime = etwbRest.value * restCount
        val totalTime = preparationTime + workTime + restTime

        var stat = getString(
            R.string.timer_statTotal_msg,
            totalTime.toDurationAsTime2BySec(),
            totalCount
        )
        // The preparation and rest lines are added only when their counts are nonzero, while the
        // total and work lines are always shown.
        if (preparationCount > 0) {
            stat += "\n" + getString(
                R.string.timer_statPreparation_msg,
                preparationTime.toDurationAsTime2BySec(),
                preparationCount
            )
        }
        stat += "\n" + getString(
            R.string.timer_statWork_msg,
            workTime.toDurationAsTime2BySec(),
            intervalsCount
        )
        if (restCount > 0) {
            stat += "\n" + getString(
                R.string.timer_statRest_msg,
                restTime.toDurationAsTime2BySec(),
                restCount
            )
        }
        binding.tvStat.text = stat
    }

    private fun setListeners() {
        with(binding) {
            btnStart.setOnSafeClickListener {
                // The widget values are written into the settings only here, so edits that are not
                // started are neither saved nor sent to the timer.
                intervalTimerSettings.preparation = etwbPreparation.value
                intervalTimerSettings.work = etwbWork.value
                intervalTimerSettings.rest = etwbRest.value
                intervalTimerSettings.intervals = etwbIntervals.value
                intervalTimerSettings.saveToPref()
                startActivity(
                    IntervalTimerActivity.getIntent(
                        context = requireContext(),
                        intervalTimerSettings = intervalTimerSettings,
                        wExerciseId = args.wExerciseId
                    )
                )
                // Only a positive exercise id removes this screen from the back stack after the
                // timer is launched; an id of zero or less keeps it.
                if (args.wExerciseId > 0) {
                    findNavController().popBackStack()
                }
            }
        }
        // A single listener is shared by all four widgets, so any change recomputes the whole
        // summary.
        val listener = EditTextWithButtons.OnChangeListener { updateStat() }
        etwbPreparation.setOnChangeListener(listener)
        etwbWork.setOnChangeListener(listener)
        etwbRest.setOnChangeListener(listener)
        etwbIntervals.setOnChangeListener(listener)
    }
}
