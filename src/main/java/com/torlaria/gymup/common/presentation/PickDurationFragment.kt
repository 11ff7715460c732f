/*
 * Shows a duration picker dialog with hour, minute and second wheels that start from a duration
 * passed in the arguments, and reports the chosen total in seconds to a listener. newInstance puts
 * the mode, start duration, title and reset text into the arguments bundle and sets the listener
 * directly on the instance; onCreateDialog reads them back and builds the wheels. In MODE_MS the
 * hour wheel is hidden. The seconds wheel moves in steps taken from the "secondsStep" preference.
 * OK reports the sum, and the optional neutral button calls onCleared.
 */
package com.torlaria.gymup.common.presentation

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.DialogTimeBinding
import com.torlaria.gymup.pref.domain.PrefRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

/**
 * Диалог для выбора длительности
 */
class PickDurationFragment : DialogFragment() {

    /**
     * Set only by newInstance, so every callback goes through a safe call and does nothing when it
     * is null.
     */
    private var durationListener: DurationListener? = null
    private val prefRepo: PrefRepo by inject()

    interface DurationListener {
        fun onPicked(seconds: Int)
        fun onCleared()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is not kept in the arguments, so a dialog rebuilt after a rotation or a
        // process restore closes instead of showing buttons that report to nobody.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If no mode was stored, the dialog falls back to showing hours, minutes and seconds.
        val mode = requireArguments().getInt(ARGUMENT_MODE, MODE_HMS)
        val duration = requireArguments().getInt(ARGUMENT_DURATION)
        val title = requireArguments().getString(ARGUMENT_TITLE)
        val resetBtnText = requireArguments().getString(ARGUMENT_RESET_BTN_TEXT)
        var seconds = 0
        var minutes = 0
        var hours = 0

        // A value of -1 leaves every wheel at zero; otherwise the duration is split, e.g. 3725
        // gives hours 1, minutes 62 - 60 = 2, seconds 3725 - 120 - 3600 = 5.
        if (duration > -1) {
            hours = duration / 3600
            minutes = duration / 60 - hours * 60
            seconds = duration - minutes * 60 - hours * 3600
        }

        val binding = DialogTimeBinding.inflate(layoutInflater)

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(title)
        builder.setView(binding.root)

        val hoursValues = arrayOfNulls<String>(10)  // 0..9
        for (i in 0..9) {
            hoursValues[i] = getString(R.string.msg_hoursValue).format(i)
        }
        binding.npHours.minValue = 0
        binding.npHours.maxValue = hoursValues.size - 1
        binding.npHours.displayedValues = hoursValues
        binding.npHours.value = hours

        // The hidden hour wheel still holds the split-off hours, and OK still adds its value times
        // 3600.
        if (mode == MODE_MS) {
            binding.npHours.visibility = View.GONE
        }

        val minutesValues = arrayOfNulls<String>(60)  // 0..59
        for (i in 0..59) {
            minutesValues[i] = getString(R.string.msg_minutesValue).format(i)
        }
        binding.npMinutes.minValue = 0
        binding.npMinutes.maxValue = minutesValues.size - 1
        binding.npMinutes.displayedValues = minutesValues
        binding.npMinutes.value = minutes

        // With the default step of 5, times is 12 and the labels read 0, 5, …, 55. maxValue 59 / 5
        // = 11 matches the last index. The start index rounds down, e.g. 37 seconds becomes index
        // 7, shown as 35.
        val secondsStep = prefRepo.getInt("secondsStep", 5)
        val times = 60 / secondsStep
        val secondsValues = arrayOfNulls<String>(times)
        for (i in 0 until times) {
            secondsValues[i] = getString(R.string.msg_secondsValue).format(i * secondsStep)
        }
        binding.npSeconds.minValue = 0
        binding.npSeconds.maxValue = 59 / secondsStep
        binding.npSeconds.displayedValues = secondsValues
        binding.npSeconds.value = seconds / secondsStep

        builder.setPositiveButton(R.string.action_ok) { _, _ ->
            binding.npHours.clearFocus()
            binding.npMinutes.clearFocus()
            binding.npSeconds.clearFocus()
            // Index times step turns back into seconds, e.g. wheels 1, 2, 7 with step 5 give 3600
            // + 120 + 35 = 3755.
            val durationInSec = binding.npHours.value * 3600 + binding.npMinutes.value * 60 +
                    binding.npSeconds.value * secondsStep
            durationListener?.onPicked(durationInSec)
        }
        // Cancel only closes the dialog and informs no listener.
        builder.setNegativeButton(R.string.action_cancel, null)

        // The reset button exists only when newInstance was given reset text.
        if (resetBtnText != null) {
            builder.setNeutralButton(resetBtnText) { _, _ ->
                durationListener?.onCleared()
            }
        }

        return builder.create()
    }

    companion object {
        const val MODE_HMS = 1
        const val MODE_MS = 2

        private const val ARGUMENT_DURATION = "duration"
        private const val ARGUMENT_TITLE = "title"
        private const val ARGUMENT_RESET_BTN_TEXT = "resetBtnText"
        private const val ARGUMENT_MODE = "mode"

        /**
         * @param durationInSec значение -1 означает, что время ещё не выбрано
         */
        fun newInstance(mode: Int, durationInSec: Int, title: String?, resetBtnText: String?, listener: DurationListener?): PickDurationFragment {
            val args = Bundle()
            args.putInt(ARGUMENT_DURATION, durationInSec)
            args.putString(ARGUMENT_TITLE, title)
            args.putString(ARGUMENT_RESET_BTN_TEXT, resetBtnText)
            args.putInt(ARGUMENT_MODE, mode)
            val fragment = PickDurationFragment()
            fragment.arguments = args
            // The listener is not stored in the arguments. A fragment that the system recreates
            // has a null listener, so it closes itself in onCreate.
            fragment.durationListener = listener
            return fragment
        }
    }
}
