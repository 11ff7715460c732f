/*
 * Shows a dialog of sixteen fixed palette buttons and reports the user's choice to a listener
 * supplied by the caller. A caller builds it through newInstance, which puts the current color int
 * into the arguments and attaches the listener directly. onCreateDialog inflates the layout and
 * wires each button to onPicked with its color resource. It then marks the button whose resolved
 * color equals the current one and wraps the layout in an alert dialog whose buttons cancel or
 * clear. Picking a color resolves the resource to a color int, notifies the listener, then
 * dismisses the dialog.
 */
package com.torlaria.gymup.core.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.fragment.app.DialogFragment
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.color
import com.torlaria.gymup.common.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.DialogChooseColorBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PickColorFragment : DialogFragment() {

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment the system rebuilds has
     * it null, and the ?. calls below then notify no one.
     */
    private var colorListener: ColorListener? = null

    private lateinit var binding: DialogChooseColorBinding

    // OVERRIDDEN FUNCTIONS

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogChooseColorBinding.inflate(layoutInflater)

        // Each button passes its resource id rather than a color int, and onPicked resolves it
        // only when the button is tapped.
        binding.acbRed.setOnSafeClickListener { onPicked(R.color.rainbow_red) }
        binding.acbOrange.setOnSafeClickListener { onPicked(R.color.rainbow_orange) }
        binding.acbYellow.setOnSafeClickListener { onPicked(R.color.rainbow_yellow) }
        binding.acbGreen.setOnSafeClickListener { onPicked(R.color.rainbow_green) }
        binding.acbCyan.setOnSafeClickListener { onPicked(R.color.rainbow_cyan) }
        binding.acbBlue.setOnSafeClickListener { onPicked(R.color.rainbow_blue) }
        binding.acbViolet.setOnSafeClickListener { onPicked(R.color.rainbow_violet) }
        binding.acbLightBlue.setOnSafeClickListener { onPicked(R.color.rainbow_lightBlue) }
        binding.acbPink.setOnSafeClickListener { onPicked(R.color.rainbow_pink) }
        binding.acbDeepPink.setOnSafeClickListener { onPicked(R.color.rainbow_deepPink) }
        binding.acbLavender.setOnSafeClickListener { onPicked(R.color.rainbow_lavender) }
        binding.acbKhaki.setOnSafeClickListener { onPicked(R.color.rainbow_khaki) }
        binding.acbGreenDark.setOnSafeClickListener { onPicked(R.color.rainbow_greenDark) }
        binding.acbBrown.setOnSafeClickListener { onPicked(R.color.rainbow_brown) }
        binding.acbGray.setOnSafeClickListener { onPicked(R.color.rainbow_gray) }
        binding.acbBlack.setOnSafeClickListener { onPicked(R.color.rainbow_black) }

        // current color is marked with a check mark
        val currentColor = requireArguments().getInt(ARGUMENT_CURRENT_COLOR, -1)
        // The first branch whose resolved color equals the argument wins. A missing argument reads
        // as -1, and when nothing matches, the when yields null and no button gets the check.
        when {
            (currentColor == this.color(R.color.rainbow_red)) -> binding.acbRed
            (currentColor == this.color(R.color.rainbow_orange)) -> binding.acbOrange
            (currentColor == this.color(R.color.rainbow_yellow)) -> binding.acbYellow
            (currentColor == this.color(R.color.rainbow_green)) -> binding.acbGreen
            (currentColor == this.color(R.color.rainbow_cyan)) -> binding.acbCyan
            (currentColor == this.color(R.color.rainbow_blue)) -> binding.acbBlue
            (currentColor == this.color(R.color.rainbow_violet)) -> binding.acbViolet
            (currentColor == this.color(R.color.rainbow_lightBlue)) -> binding.acbLightBlue
            (currentColor == this.color(R.color.rainbow_pink)) -> binding.acbPink
            (currentColor == this.color(R.color.rainbow_deepPink)) -> binding.acbDeepPink
            (currentColor == this.color(R.color.rainbow_lavender)) -> binding.acbLavender
            (currentColor == this.color(R.color.rainbow_khaki)) -> binding.acbKhaki
            (currentColor == this.color(R.color.rainbow_greenDark)) -> binding.acbGreenDark
            (currentColor == this.color(R.color.rainbow_brown)) -> binding.acbBrown
            (currentColor == this.color(R.color.rainbow_gray)) -> binding.acbGray
            (currentColor == this.color(R.color.rainbow_black)) -> binding.acbBlack
            else -> null
        }?.text = "✓"

        // Cancel dismisses without calling the listener, while the positive button, labelled as
        // clear, calls onCleared before dismissing.
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setTitle(R.string.colorPicker_chooseColor_title)
            .setNegativeButton(R.string.action_cancel) { _, _ -> dismiss() }
            .setPositiveButton(R.string.action_clear) { _, _ ->
                colorListener?.onCleared()
                dismiss()
            }
            .create()
    }

    /**
     * Turns the resource into a color int with color(), so the listener receives a concrete color
     * and never a resource id.
     */
    private fun onPicked(@ColorRes colorRes: Int) {
        colorListener?.onPicked(color(colorRes))
        dismiss()
    }

    /**
     * Callbacks for the caller: onPicked receives the resolved color int, and onCleared fires from
     * the clear button.
     */
    interface ColorListener {
        fun onPicked(color: Int)
        fun onCleared()
    }

    companion object {
        private const val ARGUMENT_CURRENT_COLOR = "currentColor"

        fun newInstance(currentColor: Int?, listener: ColorListener?): PickColorFragment {
            val args = Bundle()
            // A null color leaves the key out, and onCreateDialog then reads it as -1.
            if (currentColor != null) args.putInt(ARGUMENT_CURRENT_COLOR, currentColor)
            val fragment = PickColorFragment()
            fragment.arguments = args
            fragment.colorListener = listener
            return fragment
        }
    }
}
