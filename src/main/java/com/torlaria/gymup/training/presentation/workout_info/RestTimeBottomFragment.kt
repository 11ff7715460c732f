/*
 * A bottom sheet for editing rest-time settings: three on/off choices shown as radio groups, and
 * three durations in seconds. All six values are read from PrefRepo into fields when the fragment
 * is built. Every edit changes only a field and then calls updateViews to redraw the radio groups,
 * duration labels and enabled state. Nothing is written back until Apply, which saves all six
 * values, notifies the listener and dismisses. The close icon dismisses without saving.
 */
package com.torlaria.gymup.training.presentation.workout_info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentManager
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.databinding.DialogRestTimeBinding
import com.torlaria.gymup.pref.domain.PrefRepo
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

class RestTimeBottomFragment : BottomSheetDialogFragment() {

    companion object {
        private const val TAG = "RestTimeBottomFragment"

        /**
         * The only place the listener is set, so instances made any other way have a null
         * listener.
         */
        fun show(fm: FragmentManager, listener: BottomSheetListener) {
            val fragment = RestTimeBottomFragment()
            fragment.listener = listener
            fragment.show(fm, TAG)
        }
    }

    enum class RestType { WARMING, WORKING, EXERCISE }
    interface BottomSheetListener {
        fun onApplied()
    }

    private val themeManager: ThemeManager by inject()
    private val prefRepo: PrefRepo by inject()
    private lateinit var binding: DialogRestTimeBinding
    /**
     * Called through ?. on Apply, so a null listener just skips the notification.
     */
    private var listener: BottomSheetListener? = null

    /**
     * Read once at construction with the given defaults. Afterwards these fields, not the
     * preferences, are the dialog's working state.
     */
    private var calcRestTime = prefRepo.getBoolean("calcRestTime", true)
    private var overrideRestTime = prefRepo.getBoolean("overwriteRestTime", false)
    private var findPreviousRestTime = prefRepo.getBoolean("findPreviousRestTime", true)
    /**
     * Durations in seconds for rest after warm-up, working and exercise, matching RestType
     * WARMING, WORKING and EXERCISE in that order.
     */
    var restTime1 = prefRepo.getRestTime1()
    var restTime2 = prefRepo.getRestTime2()
    var restTime3 = prefRepo.getRestTime3()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogRestTimeBinding.inflate(
            inflater.cloneInContext(
                ContextThemeWrapper(
                    activity,
                    themeManager.getThemeId()
                )
            )
        )

        // Views must show the loaded state before listeners are attached, so that these initial
        // check calls do not go through the change handlers.
        updateViews()
        setListeners()
        return binding.root
    }

    /**
     * Pushes every field into the views. It is safe to call repeatedly because re-checking the
     * already checked id in a RadioGroup does not fire its listener again.
     */
    fun updateViews() {
        binding.rgCalcTime.check(
            if (calcRestTime) R.id.rb_calc
            else R.id.rb_notCalc
        )
        binding.rgOverrideTime.check(
            if (overrideRestTime) R.id.rb_overwrite
            else R.id.rb_notOverwrite
        )
        binding.rgCalcMethod.check(
            if (findPreviousRestTime) R.id.rb_previousOrGlobal
            else R.id.rb_global
        )

        binding.tvRestAfterWarming.text = restTime1.toDurationAsTime2BySec()
        binding.tvRestAfterWorking.text = restTime2.toDurationAsTime2BySec()
        binding.tvRestAfterExercise.text = restTime3.toDurationAsTime2BySec()

        updateViewsEnabling()
    }

    /** Setup enabling/disabling of views depending on whether rest time calculation is selected. */
    private fun updateViewsEnabling() {
        // Reads the checked radio button rather than calcRestTime. This works because updateViews
        // has just checked it from that field. Turning calculation off disables the other choices
        // and dims their titles to half opacity, but keeps their values.
        when (binding.rbCalc.isChecked) {
            true -> {
                binding.rbNotOverwrite.isEnabled = true
                binding.rbOverwrite.isEnabled = true
                binding.rbPreviousOrGlobal.isEnabled = true
                binding.rbGlobal.isEnabled = true
                binding.tvRestAfterWarming.isEnabled = true
                binding.tvRestAfterWorking.isEnabled = true
                binding.tvRestAfterExercise.isEnabled = true

                binding.tvOverrideTimeTitle.alpha = 1f
                binding.tvCalcMethodTitle.alpha = 1f
                binding.tvCheckDefaultsTitle.alpha = 1f
            }
            false -> {
                binding.rbNotOverwrite.isEnabled = false
                binding.rbOverwrite.isEnabled = false
                binding.rbPreviousOrGlobal.isEnabled = false
                binding.rbGlobal.isEnabled = false
                binding.tvRestAfterWarming.isEnabled = false
                binding.tvRestAfterWorking.isEnabled = false
                binding.tvRestAfterExercise.isEnabled = false


                binding.tvOverrideTimeTitle.alpha = 0.5f
                binding.tvCalcMethodTitle.alpha = 0.5f
                binding.tvCheckDefaultsTitle.alpha = 0.5f
            }
        }
    }

    private fun setListeners() {
        binding.ivClose.setOnSafeClickListener { dismiss() }
        // Each handler only updates its field and redraws. Only the calculation group changes
        // which other views are enabled.
        binding.rgCalcTime.setOnCheckedChangeListener { group, checkedId ->
            calcRestTime = (checkedId == R.id.rb_calc)
            updateViews()
        }
        binding.rgOverrideTime.setOnCheckedChangeListener { group, checkedId ->
            overrideRestTime = (checkedId == R.id.rb_overwrite)
            updateViews()
        }
        binding.rgCalcMethod.setOnCheckedChangeListener { group, checkedId ->
            findPreviousRestTime = (checkedId == R.id.rb_previousOrGlobal)
            updateViews()
        }
        binding.tvRestAfterWarming.setOnSafeClickListener {
            showPickDurationDialog(RestType.WARMING)
        }
        binding.tvRestAfterWorking.setOnSafeClickListener {
            showPickDurationDialog(RestType.WORKING)
        }
        binding.tvRestAfterExercise.setOnSafeClickListener {
            showPickDurationDialog(RestType.EXERCISE)
        }
        // Saves from the radio buttons' checked state, so the override and method choices are
        // stored even while they are disabled.
        binding.btApply.setOnSafeClickListener {
            with(prefRepo) {
                saveBoolean("calcRestTime", binding.rbCalc.isChecked)
                saveBoolean("overwriteRestTime", binding.rbOverwrite.isChecked)
                saveBoolean("findPreviousRestTime", binding.rbPreviousOrGlobal.isChecked)
                // Durations are saved only here. A value picked in the duration dialog is lost if
                // the sheet is closed without Apply.
                saveInt("defaultRestTimeAfterWarming", restTime1)
                saveInt("defaultRestTime", restTime2)
                saveInt("defaultRestTimeBetweenExercises", restTime3)
            }
            listener?.onApplied()
            dismiss()
        }
    }

    private fun showPickDurationDialog(
        restType: RestType,
    ) {
        // The same RestType picks both the starting value and the title, so each of the three
        // labels edits its own field.
        val sec = when (restType) {
            RestType.WARMING -> restTime1
            RestType.WORKING -> restTime2
            RestType.EXERCISE -> restTime3
        }
        val title = when (restType) {
            RestType.WARMING -> getString(R.string.exercise_warmupRest_title)
            RestType.WORKING -> getString(R.string.exercise_workingRest_title)
            RestType.EXERCISE -> getString(R.string.exercise_rest_title)
        }
        // Opens with the field's current seconds and a listener that writes the result back to the
        // matching field.
        val dlg = PickDurationFragment.newInstance(
            2,
            sec,
            title,
            null,
            object : PickDurationFragment.DurationListener {
                // Clearing leaves the current value unchanged.
                override fun onCleared() {}
                // For example, picking 90 seconds for WORKING sets restTime2 to 90, and
                // updateViews then shows it in tvRestAfterWorking.
                override fun onPicked(seconds: Int) {
                    when (restType) {
                        RestType.WARMING -> restTime1 = seconds
                        RestType.WORKING -> restTime2 = seconds
                        RestType.EXERCISE -> restTime3 = seconds
                    }
                    updateViews()
                }
            })
        // Shown on the activity's fragment manager, not this fragment's child manager, under the
        // tag "dlg1".
        dlg.show(requireActivity().supportFragmentManager, "dlg1")
    }
}
