/*
 * Shows one timer as a running spent-time clock and an optional remaining-time label with minus
 * and plus buttons. The owner pushes elapsed and remaining time in through properties. Taps on
 * either time view, and on the buttons, are forwarded to actionListener. muteLeftTime swaps the
 * remaining time for a cancelled message and hides the buttons.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.layoutInflater
import com.torlaria.gymup.databinding.LayoutTimerElementBinding

class TimerElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    interface ActionListener {
        fun onTimeClicked()
        fun onDecreaseClicked()
        fun onIncreaseClicked()
    }

    /**
     * Applied to both time views and both button icons only when assigned. The initial
     * DEFAULT_COLOR is not pushed to the views by the initializer.
     */
    var color: Int = DEFAULT_COLOR
        set(value) {
            field = value
            binding.chSpentTime.setTextColor(value)
            binding.tvLeftTime.setTextColor(value)
            binding.ibDecrease.setColorFilter(value)
            binding.ibIncrease.setColorFilter(value)
        }

    var muteLeftTime: Boolean = false
        set(value) {
            field = value
            updateLeftTimeView()
            updateDecIncButtons()
        }

    /**
     * Setting base to now minus the duration makes the clock start from durationMs already
     * elapsed. A zero duration is shown at half opacity.
     */
    var durationMs: Long = 0L
        set(value) {
            field = value
            binding.chSpentTime.base = SystemClock.elapsedRealtime() - value
            binding.chSpentTime.alpha = if (value > 0L) 1f else 0.5f
        }

    /**
     * A zero or negative value hides the label and buttons and leaves the label text unchanged.
     * This setter does not check muteLeftTime, so setting it after muting shows the buttons again.
     */
    var leftTimeSec: Int = 0
        set(value) {
            field = value
            binding.tvLeftTime.visibility = if (value > 0) VISIBLE else GONE
            binding.ibDecrease.visibility = if (value > 0) VISIBLE else GONE
            binding.ibIncrease.visibility = if (value > 0) VISIBLE else GONE
            if (value > 0) updateLeftTimeView()
        }

    var actionListener: ActionListener? = null

    /**
     * Declared after the properties, so their setters must not run before init. Assigning an
     * initial value does not run a setter.
     */
    private val binding = LayoutTimerElementBinding.inflate(layoutInflater, this, true)

    init {
        setViewListeners()
    }

    private fun setViewListeners() {
        binding.chSpentTime.setOnSafeClickListener {
            actionListener?.onTimeClicked()
        }
        // Tapping either time view sends the same callback.
        binding.tvLeftTime.setOnSafeClickListener {
            actionListener?.onTimeClicked()
        }
        binding.ibDecrease.setOnClickListener {
            actionListener?.onDecreaseClicked()
        }
        binding.ibIncrease.setOnClickListener {
            actionListener?.onIncreaseClicked()
        }
    }

    /**
     * For example, leftTimeSec 90 shows "-" followed by the formatted 90 seconds. When muted, the
     * cancelled message replaces it.
     */
    private fun updateLeftTimeView() {
        binding.tvLeftTime.text = if (muteLeftTime) context.getString(R.string.msg_cancelled)
        else String.format("-%s", leftTimeSec.toDurationAsTime2BySec())
    }

    /**
     * Runs only from muteLeftTime's setter and hides both buttons when muted or when no time is
     * left.
     */
    private fun updateDecIncButtons() {
        binding.ibDecrease.visibility = if (muteLeftTime || leftTimeSec <= 0) GONE else VISIBLE
        binding.ibIncrease.visibility = if (muteLeftTime || leftTimeSec <= 0) GONE else VISIBLE
    }
}
/**
 * Used as the starting value of color.
 */
private const val DEFAULT_COLOR = Color.GRAY
