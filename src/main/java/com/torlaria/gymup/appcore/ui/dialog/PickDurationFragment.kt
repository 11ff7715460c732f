/*
 * Lets the user pick a duration in seconds with hour, minute and second NumberPickers in a
 * Material alert dialog. newInstance packs the mode, start duration, title and optional reset text
 * into the arguments and keeps the listener in a field. onCreateDialog splits the start seconds
 * across the pickers and recombines them on OK for DurationListener.onPicked. The seconds picker
 * moves in steps read from the "secondsStep" preference.
 */
package com.torlaria.gymup.appcore.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.databinding.DialogTimeBinding
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

class PickDurationFragment : DialogFragment() {
    private var durationListener: DurationListener? = null

    private val prefProvider: PrefProvider by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is not kept in the arguments, so a dialog rebuilt after a rotation or a
        // process restore closes instead of showing buttons that report to nobody.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mode = requireArguments().getInt(ARGUMENT_MODE, MODE_HMS)
        val initialDuration = requireArguments().getInt(ARGUMENT_DURATION, 0)
        val dialogTitle = requireArguments().getString(ARGUMENT_TITLE)
        val boundaryBtnText = requireArguments().getString(ARGUMENT_RESET_BTN_TEXT)

        val iHours: Int
        val iMinutes: Int
        val iSeconds: Int

        // convert initialDuration (seconds) to HMS
        if (initialDuration > -1) {
            // For 3725 s, hours = 3725/3600 = 1, minutes = 62 - 60 = 2 and seconds = 3725 - 3720 =
            // 5. Negative durations skip this step and start every picker at zero.
            iHours = initialDuration / 3600
            iMinutes = initialDuration / 60 - iHours * 60
            iSeconds = initialDuration - (iHours * 3600 + iMinutes * 60)
        } else {
            iHours = 0
            iMinutes = 0
            iSeconds = 0
        }

        val binding = DialogTimeBinding.inflate(layoutInflater)

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(dialogTitle)
        builder.setView(binding.root)

        // setting the hours NumberPicker values
        val valuesHours = Array(10) { getString(R.string.msg_hoursValue).format(it) }
        // Index i shows msg_hoursValue formatted with i, so the picker index equals the hour count
        // from 0 to 9.
        binding.npHours.minValue = 0
        binding.npHours.maxValue = 9
        binding.npHours.displayedValues = valuesHours
        binding.npHours.value = iHours

        // Only visibility changes here, so the hidden picker still holds iHours and still counts
        // toward the result on OK.
        if (mode == MODE_MS) { // hours are hidden in minutes-seconds mode
            binding.npHours.visibility = View.GONE
        }

        val valuesMinutes = Array(60) { getString(R.string.msg_minutesValue).format(it) }
        binding.npMinutes.minValue = 0
        binding.npMinutes.maxValue = 59
        binding.npMinutes.displayedValues = valuesMinutes
        binding.npMinutes.value = iMinutes

        // The default step of 5 gives 60/5 = 12 labels (0, 5, …, 55) and maxValue 59/5 = 11. The
        // picker index times the step is therefore the seconds value.
        val secondsStep = prefProvider.getInt("secondsStep", 5)
        val valuesSeconds = Array(60 / secondsStep) { getString(R.string.msg_secondsValue).format(it * secondsStep) }
        binding.npSeconds.minValue = 0
        binding.npSeconds.maxValue = 59 / secondsStep
        binding.npSeconds.displayedValues = valuesSeconds
        // Integer division turns the start seconds into an index, so with a step of 5 a start of 7
        // s shows 5 s.
        binding.npSeconds.value = iSeconds / secondsStep

        builder.setPositiveButton(R.string.action_ok) { _, _ ->
            binding.apply {
                // Clearing focus makes each NumberPicker commit any number typed into its text
                // field, so value is current before it is read.
                npHours.clearFocus()
                npMinutes.clearFocus()
                npSeconds.clearFocus()
            }

            // With a step of 5, hours 1, minutes 2 and index 1 give 3600 + 120 + 5 = 3725 s.
            val newDuration = binding.npHours.value * 3600 +
                    binding.npMinutes.value * 60 +
                    binding.npSeconds.value * secondsStep
            durationListener?.onPicked(newDuration)
        }
        builder.setNegativeButton(R.string.action_cancel, null)
        // The reset button exists only when newInstance got a non-null resetBtnText, and pressing
        // it calls onCleared instead of onPicked.
        if (boundaryBtnText != null) {
            builder.setNeutralButton(boundaryBtnText) { _, _ ->
                durationListener?.onCleared()
            }
        }
        return builder.create()
    }

    interface DurationListener {
        /**
         * @param seconds >= 0
         * */
        fun onPicked(seconds: Int)
        fun onCleared()
    }

    companion object {
        private const val ARGUMENT_MODE = "mode"
        private const val ARGUMENT_DURATION = "duration"
        private const val ARGUMENT_TITLE = "title"
        private const val ARGUMENT_RESET_BTN_TEXT = "resetBtnText"

        /**
         * MODE_HMS is also the fallback when the mode argument is missing, and any value other
         * than MODE_MS keeps the hours picker visible.
         */
        const val MODE_HMS = 1
        const val MODE_MS = 2

        /**
         * @param durationInSec negative values are shown as zero
         * @param resetBtnText null allowed
         * */
        fun newInstance(
            mode: Int,
            durationInSec: Int,
            title: String?,
            resetBtnText: String?,
            listener: DurationListener?
        ) = PickDurationFragment().apply {
            arguments = Bundle().apply {
                putInt(ARGUMENT_DURATION, durationInSec)
                putString(ARGUMENT_TITLE, title)
                putString(ARGUMENT_RESET_BTN_TEXT, resetBtnText)
                putInt(ARGUMENT_MODE, mode)
            }
            durationListener = listener
        }
    }
}
