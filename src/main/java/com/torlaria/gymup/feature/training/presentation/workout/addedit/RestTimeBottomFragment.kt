/*
 * Bottom sheet that edits rest-time settings: three boolean options and three durations, read from
 * PrefProvider into fields when the sheet is constructed. The radio groups and duration labels
 * edit those fields. Each change reruns updateViews to redraw the controls and set which ones are
 * enabled. Nothing is saved until Apply, which writes all six values, calls the optional
 * BottomSheetListener and dismisses; closing any other way discards the edits. Callers open it
 * through the companion show, which attaches the listener.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.databinding.DialogRestTimeBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

class RestTimeBottomFragment : BottomSheetDialogFragment() {
    private lateinit var binding: DialogRestTimeBinding
    private val themeManager: ThemeManager by inject()
    private val prefProvider: PrefProvider by inject()
    /**
     * Set only by the companion show; Apply calls it null-safely, so a sheet without a listener
     * still saves and closes.
     */
    private var listener: BottomSheetListener? = null
    /**
     * Selects which of the three duration fields a picker writes to and which title it shows.
     */
    enum class RestType { WARMING, WORKING, EXERCISE }

    /**
     * Working copies of the settings; radio listeners and picker callbacks change them, and only
     * Apply persists them.
     */
    private var calcRestTime: Boolean
    private var overrideRestTime: Boolean
    private var findPreviousRestTime: Boolean
    private var restTime1: Int
    private var restTime2: Int
    private var restTime3: Int

    /**
     * Runs at construction, before any view exists, so the fields already hold stored values when
     * onCreateView first draws them. Defaults are calcRestTime and findPreviousRestTime true,
     * overwriteRestTime false.
     */
    init {
        calcRestTime = prefProvider.getBoolean("calcRestTime", true)
        overrideRestTime = prefProvider.getBoolean("overwriteRestTime", false)
        findPreviousRestTime = prefProvider.getBoolean("findPreviousRestTime", true)

        restTime1 = prefProvider.restTime1
        restTime2 = prefProvider.restTime2
        restTime3 = prefProvider.restTime3
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through a ContextThemeWrapper carrying the current theme id, so the sheet's
        // views use that theme.
        val themedInflater = inflater.cloneInContext(ContextThemeWrapper(activity, themeManager.themeId))
        binding = DialogRestTimeBinding.inflate(themedInflater)

        // updateViews runs before setListeners, so its initial check calls on the radio groups do
        // not fire the change listeners.
        updateViews()
        setListeners()
        return binding.root
    }

    private fun updateViews() {
        with (binding) {
            rgCalcTime.check(if (calcRestTime) {
                rbCalc.id
            } else {
                rbNotCalc.id
            })
            rgOverrideTime.check(if (overrideRestTime) {
                rbOverwrite.id
            } else {
                rbNotOverwrite.id
            })
            rgCalcMethod.check(if (findPreviousRestTime) {
                rbPreviousOrGlobal.id
            } else {
                rbGlobal.id
            })

            tvRestAfterWarming.text = restTime1.toDurationAsTime2BySec()
            tvRestAfterWorking.text = restTime2.toDurationAsTime2BySec()
            tvRestAfterExercise.text = restTime3.toDurationAsTime2BySec()
        }

        updateViewsEnabling()
    }

    private fun updateViewsEnabling() {
        with(binding) {
            // Every control below depends on rbCalc. When it is unchecked, the override and method
            // choices and the three durations are disabled, and their titles drop to alpha 0.5
            // instead of 1.
            val canOverrideOrCalcRestTime = rbCalc.isChecked
            rbNotOverwrite.isEnabled = canOverrideOrCalcRestTime
            rbOverwrite.isEnabled = canOverrideOrCalcRestTime
            rbPreviousOrGlobal.isEnabled = canOverrideOrCalcRestTime
            rbGlobal.isEnabled = canOverrideOrCalcRestTime
            tvRestAfterWarming.isEnabled = canOverrideOrCalcRestTime
            tvRestAfterWorking.isEnabled = canOverrideOrCalcRestTime
            tvRestAfterExercise.isEnabled = canOverrideOrCalcRestTime

            val alpha = if (canOverrideOrCalcRestTime) 1f else 0.5f
            tvOverrideTimeTitle.alpha = alpha
            tvCalcMethodTitle.alpha = alpha
            tvCheckDefaultsTitle.alpha = alpha
        }
    }

    private fun setListeners() {
        with(binding) {
            ivClose.setOnSafeClickListener { dismiss() }

            // Each group listener stores the choice as a boolean and redraws, which also reapplies
            // the enabling rules.
            rgCalcTime.setOnCheckedChangeListener { _, checkedId ->
                calcRestTime = R.id.rb_calc == checkedId
                updateViews()
            }

            rgOverrideTime.setOnCheckedChangeListener { _, checkedId ->
                overrideRestTime = R.id.rb_overwrite == checkedId
                updateViews()
            }

            rgCalcMethod.setOnCheckedChangeListener { _, checkedId ->
                findPreviousRestTime = R.id.rb_previousOrGlobal == checkedId
                updateViews()
            }

            tvRestAfterWarming.setOnSafeClickListener { showPickDurationDialog(RestType.WARMING) }
            tvRestAfterWorking.setOnSafeClickListener { showPickDurationDialog(RestType.WORKING) }
            tvRestAfterExercise.setOnSafeClickListener { showPickDurationDialog(RestType.EXERCISE) }

            // Saves the checked state of the radio buttons, not the boolean fields, plus the three
            // durations under their own keys, then notifies the listener before dismissing.
            btApply.setOnSafeClickListener {
                prefProvider.saveBoolean("calcRestTime", rbCalc.isChecked)
                prefProvider.saveBoolean("overwriteRestTime", rbOverwrite.isChecked)
                prefProvider.saveBoolean("findPreviousRestTime", rbPreviousOrGlobal.isChecked)

                prefProvider.saveInt("defaultRestTimeAfterWarming", restTime1)
                prefProvider.saveInt("defaultRestTime", restTime2)
                prefProvider.saveInt("defaultRestTimeBetweenExercises", restTime3)
                listener?.onApplied()
                dismiss()
            }
        }
    }

    private fun showPickDurationDialog(restType: RestType) {
        // The picker starts from the stored preference value for this type, while its callback
        // writes the matching in-memory field, which updateViews then displays.
        val restTime = when (restType) {
            RestType.WARMING -> prefProvider.restTime1
            RestType.WORKING -> prefProvider.restTime2
            RestType.EXERCISE -> prefProvider.restTime3
        }
        val title = when (restType) {
            RestType.WARMING -> getString(R.string.exercise_warmupRest_title)
            RestType.WORKING -> getString(R.string.exercise_workingRest_title)
            RestType.EXERCISE -> getString(R.string.exercise_rest_title)
        }

        val listener = object : PickDurationFragment.DurationListener {
            override fun onPicked(duration: Int) {
                when (restType) {
                    RestType.WARMING -> restTime1 = duration
                    RestType.WORKING -> restTime2 = duration
                    RestType.EXERCISE -> restTime3 = duration
                }
                updateViews()
            }

            override fun onCleared() {}
        }

        // Shown on the activity's fragment manager under the tag dlg1.
        PickDurationFragment.newInstance(2, restTime, title, null, listener)
            .show(requireActivity().supportFragmentManager, "dlg1")
    }

    fun interface BottomSheetListener {
        fun onApplied()
    }

    companion object {
        private const val TAG = "RestTimeBottomFragment"

        /**
         * Entry point: builds the sheet, attaches the listener and shows it under the fixed TAG.
         */
        fun show(fm: FragmentManager, listener: BottomSheetListener) {
            val bottomSheetDialog = RestTimeBottomFragment()
            bottomSheetDialog.listener = listener
            bottomSheetDialog.show(fm, TAG)
        }
    }
}
