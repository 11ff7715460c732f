/*
 * Draws one timer row: an elapsed-time count, an optional countdown with decrease and increase
 * buttons, and a shared tint. Setters apply each value to the views at once. Both leftTimeSec and
 * muteLeftTime drive the countdown text and button visibility. The leftTimeSec setter shows the
 * buttons whenever its value is positive, so muteLeftTime must be set after it. Taps on either
 * time view and on the buttons are forwarded to actionListener.
 */
package com.torlaria.gymup.feature.main.presentation.activity.widget

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.getLayoutInflater
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.databinding.LayoutTimerElementBinding

class TimerElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val binding = LayoutTimerElementBinding.inflate(getLayoutInflater(), this, true)

    /**
     * Spent time ms.
     */
    var durationMs: Long = 0
        set(value) {
            field = value
            // Base is placed value ms back on the elapsedRealtime clock, so the count starts from
            // the given duration; 90000 puts it 90 s in the past.
            binding.chSpentTime.base = SystemClock.elapsedRealtime() - value
            // Zero or negative durations are drawn at half opacity.
            binding.chSpentTime.alpha = if (value > 0) 1.0F else 0.5F
        }

    /**
     * Show this view, if leftTime > 0. Hide, if leftTime <= 0.
     */
    var leftTimeSec: Int = 0
        set(value) {
            field = value

            binding.tvLeftTime.isVisible = field > 0
            binding.ibDecrease.isVisible = field > 0
            binding.ibIncrease.isVisible = field > 0

            // Text is refreshed only for a positive value; at zero the old text stays in the
            // hidden view.
            if (field > 0) {
                updateLeftTimeView()
            }
        }

    /**
     * Shows the cancelled message instead of the left time and hides the decrease/increase buttons
     */
    var muteLeftTime: Boolean = false
        set(value) {
            field = value
            updateLeftTimeView()
            updateDecIncButtons()
        }

    var color: Int = Color.GRAY
        set(value) {
            field = value
            binding.chSpentTime.setTextColor(value)
            binding.tvLeftTime.setTextColor(value)
            binding.ibDecrease.setColorFilter(value)
            binding.ibIncrease.setColorFilter(value)
        }

    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onTimeClicked()
        fun onDecreaseClicked()
        fun onIncreaseClicked()
    }

    init {
        setViewListeners()
    }

    private fun updateDecIncButtons() {
        binding.ibDecrease.isVisible = !muteLeftTime && leftTimeSec > 0
        binding.ibIncrease.isVisible = !muteLeftTime && leftTimeSec > 0
    }

    private fun updateLeftTimeView() {
        binding.tvLeftTime.text = if (muteLeftTime) {
            context.getString(R.string.msg_cancelled)
        } else {
            // A leading minus marks the time as still remaining.
            String.format("-%s", leftTimeSec.toDurationAsTime2BySec())
        }
    }

    private fun setViewListeners() {
        binding.chSpentTime.setOnSafeClickListener {
            actionListener?.onTimeClicked()
        }
        binding.tvLeftTime.setOnSafeClickListener {
            actionListener?.onTimeClicked()
        }
        // The buttons use the plain click listener, unlike the time views, so every tap reaches
        // the listener.
        binding.ibDecrease.setOnClickListener {
            actionListener?.onDecreaseClicked()
        }
        binding.ibIncrease.setOnClickListener {
            actionListener?.onIncreaseClicked()
        }
    }
}
