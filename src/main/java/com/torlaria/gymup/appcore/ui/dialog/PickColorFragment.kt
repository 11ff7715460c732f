/*
 * Shows sixteen fixed color buttons in a Material alert dialog and reports the choice through a
 * ColorListener. newInstance stores the optional current color in the arguments and keeps the
 * listener in a field. onCreateDialog then wires each button to onPicked with its color resource,
 * marks the button whose resolved color equals the stored one, and adds Cancel and Clear buttons.
 */
package com.torlaria.gymup.appcore.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.databinding.DialogChooseColorBinding
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PickColorFragment : DialogFragment() {
    private lateinit var binding: DialogChooseColorBinding // binding is created in onCreateDialog()
    /**
     * This is set only by newInstance and is not stored in the arguments, so a fragment that the
     * system recreates has a null listener. The ?. calls below then report nothing.
     */
    private var colorListener: ColorListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogChooseColorBinding.inflate(layoutInflater)
        binding.apply {
            acbRed.setOnSafeClickListener { onPicked(R.color.rainbow_red) }
            acbOrange.setOnSafeClickListener { onPicked(R.color.rainbow_orange) }
            acbYellow.setOnSafeClickListener { onPicked(R.color.rainbow_yellow) }
            acbGreen.setOnSafeClickListener { onPicked(R.color.rainbow_green) }
            acbCyan.setOnSafeClickListener { onPicked(R.color.rainbow_cyan) }
            acbBlue.setOnSafeClickListener { onPicked(R.color.rainbow_blue) }
            acbViolet.setOnSafeClickListener { onPicked(R.color.rainbow_violet) }
            acbLightBlue.setOnSafeClickListener { onPicked(R.color.rainbow_light_blue) }
            acbPink.setOnSafeClickListener { onPicked(R.color.rainbow_pink) }
            acbDeepPink.setOnSafeClickListener { onPicked(R.color.rainbow_deep_pink) }
            acbLavender.setOnSafeClickListener { onPicked(R.color.rainbow_lavender) }
            acbKhaki.setOnSafeClickListener { onPicked(R.color.rainbow_khaki) }
            acbGreenDark.setOnSafeClickListener { onPicked(R.color.rainbow_green_dark) }
            acbBrown.setOnSafeClickListener { onPicked(R.color.rainbow_brown) }
            acbGray.setOnSafeClickListener { onPicked(R.color.rainbow_gray) }
            acbBlack.setOnSafeClickListener { onPicked(R.color.rainbow_black) }
        }

        // Without the argument, -1 is used. The value is compared with color() of each resource in
        // order, and the first equal one selects the button to mark.
        val currentColor = requireArguments().getInt(ARGUMENT_CURRENT_COLOR, -1)
        when (currentColor) {
            color(R.color.rainbow_red) -> binding.acbRed
            color(R.color.rainbow_orange) -> binding.acbOrange
            color(R.color.rainbow_yellow) -> binding.acbYellow
            color(R.color.rainbow_green) -> binding.acbGreen
            color(R.color.rainbow_cyan) -> binding.acbCyan
            color(R.color.rainbow_blue) -> binding.acbBlue
            color(R.color.rainbow_violet) -> binding.acbViolet
            color(R.color.rainbow_light_blue) -> binding.acbLightBlue
            color(R.color.rainbow_pink) -> binding.acbPink
            color(R.color.rainbow_deep_pink) -> binding.acbDeepPink
            color(R.color.rainbow_lavender) -> binding.acbLavender
            color(R.color.rainbow_khaki) -> binding.acbKhaki
            color(R.color.rainbow_green_dark) -> binding.acbGreenDark
            color(R.color.rainbow_brown) -> binding.acbBrown
            color(R.color.rainbow_gray) -> binding.acbGray
            color(R.color.rainbow_black) -> binding.acbBlack
            else -> null
        }?.let {
            it.text = "\u2713"
        }

        val builder = MaterialAlertDialogBuilder(requireContext())
        return builder
            .setView(binding.root)
            .setTitle(R.string.colorPicker_chooseColor_title)
            .setNegativeButton(R.string.action_cancel) { _, _ -> dismiss() }
            .setPositiveButton(R.string.action_clear) { _, _ ->
                colorListener?.onCleared()
                // The positive button is Clear, so it asks the listener to drop the color rather
                // than confirm a pick.
                dismiss()
            }
            .create()
    }

    /**
     * The resource id is resolved with color() before it reaches the listener, so listeners
     * receive color values, not resource ids. The dialog closes after every pick.
     */
    private fun onPicked(colorResId: Int) {
        colorListener?.onPicked(color(colorResId))
        dismiss()
    }

    /**
     * onPicked gets a resolved color from a tapped button, while onCleared comes from the positive
     * Clear button.
     */
    interface ColorListener {
        fun onPicked(color: Int)
        fun onCleared()
    }

    companion object {
        private const val ARGUMENT_CURRENT_COLOR = "currentColor"

        /**
         * @param currentColor null allowed
         * */
        fun newInstance(
            currentColor: Int?,
            listener: ColorListener?
        ) = PickColorFragment().apply {
            // A Bundle is always set, so requireArguments() in onCreateDialog succeeds even when
            // currentColor is null. In that case the key stays absent and the -1 fallback applies.
            arguments = Bundle()
            if (currentColor != null) {
                requireArguments()
                    .putInt(ARGUMENT_CURRENT_COLOR, currentColor)
            }
            colorListener = listener
        }
    }
}
