/*
 * Shows the interval timer settings screen: four counter widgets for preparation, work, rest and
 * interval count, a running summary of total time and phase counts, and a start button.
 * onCreateView wires the widgets, fills them from the IntervalTimerSettings object, computes the
 * summary and attaches listeners, in that order. Changes in any widget rebuild the summary. Start
 * copies the widget values back into the settings, saves them and opens IntervalTimerActivity. The
 * menu reloads default or last values into the widgets.
 */
package com.torlaria.gymup.feature.timer.interval.presentation.settings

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.databinding.FragmentIntervalTimerSettingsBinding
import com.torlaria.gymup.feature.timer.interval.domain.IntervalTimerSettings
import com.torlaria.gymup.feature.timer.interval.presentation.main.IntervalTimerActivity
import com.torlaria.gymup.feature.timer.interval.presentation.settings.widget.EditTextWithButtons

class IntervalTimerSettingsFragment : MyFragment(), MenuProvider {
    private val args: IntervalTimerSettingsFragmentArgs by navArgs()

    /**
     * The only settings instance: updateViews copies it into the widgets, the start button fills
     * it back from them, and the menu items reset it in place.
     */
    private var intervalTimerSettings = IntervalTimerSettings()

    private lateinit var binding: FragmentIntervalTimerSettingsBinding

    /**
     * Built in onCreateView from each decrease button, text field and increase button triple;
     * every other method reads or writes their value, so none of them may run before onCreateView.
     */
    private lateinit var etwbPreparation: EditTextWithButtons
    private lateinit var etwbWork: EditTextWithButtons
    private lateinit var etwbRest: EditTextWithButtons
    private lateinit var etwbIntervals: EditTextWithButtons

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentIntervalTimerSettingsBinding.inflate(layoutInflater)

        etwbPreparation = EditTextWithButtons(binding.ibDecreasePreparation, binding.etPreparation, binding.ibIncreasePreparation)
        etwbWork = EditTextWithButtons(binding.ibDecreaseWork, binding.etWork, binding.ibIncreaseWork)
        // Work length and interval count get a minimum of 1; preparation and rest do not, and a
        // zero there drops that phase from the summary.
        etwbWork.setMinValue(1)
        etwbRest = EditTextWithButtons(binding.ibDecreaseRest, binding.etRest, binding.ibIncreaseRest)
        etwbIntervals = EditTextWithButtons(binding.ibDecreaseIntervals, binding.etIntervals, binding.ibIncreaseIntervals)
        etwbIntervals.setMinValue(1)

        // Values are pushed before any listener is attached, so updateStat is called directly once
        // to fill the summary.
        updateViews()
        updateStat()
        setListeners()


        // Binding the provider to viewLifecycleOwner with RESUMED shows the menu only while the
        // view is resumed and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }


    private fun setListeners() {
        binding.btnStart.setOnSafeClickListener {
            // Widget values are written into the settings and saved before the activity is
            // started, so it receives the current values together with wExerciseId.
            intervalTimerSettings.preparation = etwbPreparation.value
            intervalTimerSettings.work = etwbWork.value
            intervalTimerSettings.rest = etwbRest.value
            intervalTimerSettings.intervals = etwbIntervals.value
            intervalTimerSettings.saveToPref()

            startActivity(IntervalTimerActivity.getIntent(requireContext(), intervalTimerSettings, args.wExerciseId))

            // close fragment if start from workout
            if (args.wExerciseId > 0) {
                findNavController().popBackStack()
            }
        }

        // One shared listener rebuilds the summary after any of the four values changes.
        val onChangeListener = EditTextWithButtons.OnChangeListener {
            updateStat()
        }
        etwbPreparation.onChangeListener = onChangeListener
        etwbWork.onChangeListener = onChangeListener
        etwbRest.onChangeListener = onChangeListener
        etwbIntervals.onChangeListener = onChangeListener
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_interval_timer_settings, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Both items change the settings object in place and then copy it into the widgets; other
        // ids return false so the menu host can try other handlers.
        return when (menuItem.itemId) {
            R.id.menu_set_defaults -> {
                intervalTimerSettings.setDefaults()
                updateViews()
                true
            }
            R.id.menu_set_last -> {
                intervalTimerSettings.setLast()
                updateViews()
                true
            }
            else -> false
        }
    }

    private fun updateViews() {
        etwbPreparation.value = intervalTimerSettings.preparation
        etwbWork.value = intervalTimerSettings.work
        etwbRest.value = intervalTimerSettings.rest
        etwbIntervals.value = intervalTimerSettings.intervals
    }

    /**
     * Example: preparation 10, work 30, rest 15 and 3 intervals give 1 preparation, 3 work and 2
     * rest phases, 6 in total, with totals of 10, 90 and 30 passed as 130 to
     * toDurationAsTime2BySec.
     */
    private fun updateStat() {
        var preparationsCount = if (etwbPreparation.value != 0) 1 else 0
        val intervalsCount = etwbIntervals.value
        // Rests fall only between intervals, so there is one fewer than the interval count, and
        // none when rest is 0.
        var restsCount = if (etwbRest.value != 0) etwbIntervals.value - 1 else 0
        val totalCount = preparationsCount + intervalsCount + restsCount

        val preparationTotal = etwbPreparation.value * preparationsCount
        val workTotal = etwbWork.value * intervalsCount
        val restTotal = etwbRest.value * restsCount

        var statMsg = getString(R.string.timer_statTotal_msg,
            (preparationTotal + workTotal + restTotal).toDurationAsTime2BySec(),
            totalCount)
        // The preparation and rest lines are appended only when that phase occurs; the total and
        // work lines always appear.
        if (preparationsCount > 0) {
            statMsg += ("\n" + getString(R.string.timer_statPreparation_msg,
                preparationTotal.toDurationAsTime2BySec(), preparationsCount))
        }
        statMsg += ("\n" + getString(R.string.timer_statWork_msg,
            workTotal.toDurationAsTime2BySec(), intervalsCount))
        if (restsCount > 0) {
            statMsg += ("\n" + getString(R.string.timer_statRest_msg,
                restTotal.toDurationAsTime2BySec(), restsCount))
        }

        binding.tvStat.text = statMsg
    }
}
