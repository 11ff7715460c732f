/*
 * Shows a dialog with hour, minute and second wheels for a duration given in seconds, and reports
 * the total back to a DurationListener. newInstance puts the mode, start value, title and reset
 * label into the arguments and attaches the listener directly. onCreateDialog reads those
 * arguments back. The seconds wheel moves in steps read from the preference store, so both
 * splitting and summing the duration scale by that step.
 */
package com.torlaria.gymup.core.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.torlaria.gymup.R
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.databinding.DialogTimeBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

class PickDurationFragment : DialogFragment() {

    private val prefProvider: PrefProvider by inject()
    /**
     * Only newInstance sets this and it is never saved, so a recreated instance has it null. Every
     * call through it is null-safe.
     */
    private var durationListener: DurationListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is not kept in the arguments, so a dialog rebuilt after a rotation or a
        // process restore closes instead of showing buttons that report to nobody.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing mode falls back to the full hours-minutes-seconds layout.
        val mode = requireArguments().getInt(ARGUMENT_MODE, MODE_HMS)
        val duration = requireArguments().getInt(ARGUMENT_DURATION)
        val title = requireArguments().getString(ARGUMENT_TITLE)
        val resetBtnText = requireArguments().getString(ARGUMENT_RESET_BTN_TEXT)
        var hour = 0
        var min = 0
        var sec = 0
        // Any negative start, such as the -1 used for empty, leaves every wheel at zero. For
        // example, 3725 gives hour 1, min 62 - 60 = 2 and sec 3725 - 120 - 3600 = 5.
        if (duration > -1) {
            hour = duration / 3600
            min = duration / 60 - hour * 60
            sec = duration - min * 60 - hour * 3600
        }

        val binding = DialogTimeBinding.inflate(layoutInflater)

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(title)
        builder.setView(binding.root)

        // hours
        val valuesHour = Array(10) {
            String.format(getString(R.string.msg_hoursValue), it)
        }
        binding.npHours.minValue = 0
        binding.npHours.maxValue = 9
        binding.npHours.displayedValues = valuesHour
        binding.npHours.value = hour
        // Minutes-seconds mode only hides the wheel: its value stays set to hour and is still
        // added to the result.
        if (mode == MODE_MS) {
            binding.npHours.visibility = View.GONE
        }

        // minutes
        val valuesMin = Array(60) {
            String.format(getString(R.string.msg_minutesValue), it)
        }
        binding.npMinutes.minValue = 0
        binding.npMinutes.maxValue = 59
        binding.npMinutes.displayedValues = valuesMin
        binding.npMinutes.value = min

        // seconds
        val secStep: Int = prefProvider.getInt("secondsStep", 5)
        // Wheel index i stands for i * secStep seconds, so the default step of 5 gives 12 labels,
        // from 0 to 55.
        val valuesSec = Array(60 / secStep) {
            String.format(getString(R.string.msg_secondsValue), it * secStep)
        }
        binding.npSeconds.minValue = 0
        binding.npSeconds.maxValue = 59 / secStep
        binding.npSeconds.displayedValues = valuesSec
        // Integer division rounds down to a step, so 7 seconds with step 5 opens on the 5-second
        // entry.
        binding.npSeconds.value = sec / secStep

        builder.setPositiveButton(R.string.action_ok) { _, _ ->
            binding.npHours.clearFocus()
            binding.npMinutes.clearFocus()
            binding.npSeconds.clearFocus()
            // The seconds wheel holds a step index, so it is scaled by secStep before it is added.
            val res = (binding.npHours.value * 3600
                    + binding.npMinutes.value * 60
                    + binding.npSeconds.value * secStep)
            durationListener?.onPicked(res)
        }

        // Cancel only closes the dialog; the listener is not told.
        builder.setNegativeButton(R.string.action_cancel, null)

        resetBtnText?.let { // show reset btn
            // Shown only when a reset label was passed; it reports onCleared instead of a value.
            builder.setNeutralButton(resetBtnText) { _, _ ->
                durationListener?.onCleared()
            }
        }

        return builder.create()
    }

    /**
     * onPicked receives the total in seconds and onCleared the reset request.
     */
    interface DurationListener {
        fun onPicked(seconds: Int)
        fun onCleared()
    }

    companion object {

        const val MODE_HMS = 1
        const val MODE_MS = 2
        private const val ARGUMENT_DURATION = "duration"
        private const val ARGUMENT_TITLE = "title"
        private const val ARGUMENT_RESET_BTN_TEXT = "resetBtnText"
        private const val ARGUMENT_MODE = "mode"

        /**
         * Return PickDurationFragment object
         *
         * @param mode Mode picker view
         * @param durationInSec Duration value (-1 for empty)
         * @param title Optional title for fragment
         * @param resetBtnText Text of reset button
         * @param listener Listener for picked or cleared duration
         * @return PickDurationFragment object
         */
        fun newInstance(
            mode: Int, durationInSec: Int,
            title: String?,
            resetBtnText: String?,
            listener: DurationListener?
        ): PickDurationFragment {
            val args = Bundle()
            args.putInt(ARGUMENT_DURATION, durationInSec)
            args.putString(ARGUMENT_TITLE, title)
            args.putString(ARGUMENT_RESET_BTN_TEXT, resetBtnText)
            args.putInt(ARGUMENT_MODE, mode)
            val fragment = PickDurationFragment()
            fragment.arguments = args
            fragment.durationListener = listener
            return fragment
        }
    }
}
