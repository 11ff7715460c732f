/*
 * Binds a minus button, a number field and a plus button into one integer input whose buttons
 * never step below a minimum. A tap steps the value by one. A long press sets a direction flag and
 * starts a runnable on the main looper that steps again every 50 ms until a touch-up or cancel
 * clears the flags. Typed text and text set through value reach onChangeListener via the text
 * watcher, while button steps also call the listener directly. Empty or non-numeric text reads as
 * the minimum.
 */
package com.torlaria.gymup.feature.timer.interval.presentation.settings.widget

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.torlaria.gymup.appcore.utils.intOrNull

/**
 * Управление числовым значением с помощью кнопок + -
 */
class EditTextWithButtons (
    private val ibDecrease: ImageButton,
    private val etValue: EditText,
    private val ibIncrease: ImageButton
) {
    private var autoIncrement = false
    private var autoDecrement = false
    /**
     * Floor for button steps and the fallback for empty or unparsable text; setMinValue changes it
     * and also shows it as the field's hint.
     */
    private var minValue = 0
    var value: Int
        get() = etValue.intOrNull() ?: minValue
        set(value) {
            etValue.setText(value.toString())
        }
    var onChangeListener: OnChangeListener? = null

    init {
        setListeners()
    }

    fun setMinValue(minValue: Int) {
        this.minValue = minValue
        etValue.hint = "$minValue"
    }

    private fun setListeners() {
        val repeatUpdateHandler = Handler(Looper.getMainLooper())
        val repeatUpdater = object : Runnable {
            override fun run() {
                if (autoIncrement)
                    incDec(true) // increment value by 1
                else if (autoDecrement)
                    incDec(false) // decrement value by 1
                else return
                // Reschedules itself only while a flag is still set; once both flags are cleared,
                // the next run returns without posting, which ends the repeat.
                repeatUpdateHandler.postDelayed(this, 50)
            }
        }
        val onTouchListener = View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                autoIncrement = false
                autoDecrement = false
            }
            // Returning false leaves the touch event unconsumed, so the button's own click and
            // long-click handling still run.
            false
        }

        ibDecrease.setOnClickListener {
            incDec(false)
        }
        ibDecrease.setOnLongClickListener {
            autoDecrement = true
            repeatUpdateHandler.post(repeatUpdater)
            false
        }
        ibDecrease.setOnTouchListener(onTouchListener)

        ibIncrease.setOnClickListener {
            incDec(true)
        }
        ibIncrease.setOnLongClickListener {
            autoIncrement = true
            repeatUpdateHandler.post(repeatUpdater)
            false
        }
        ibIncrease.setOnTouchListener(onTouchListener)

        etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                onChangeListener?.onChange(value)
            }
        })
    }

    private fun incDec(isInc: Boolean) {
        var newValue = etValue.intOrNull() ?: minValue
        newValue += if (isInc) 1 else (-1)
        // Example: with minValue 0 and empty text, the value starts at 0, minus one gives -1, and
        // it is stored as 0.
        if (newValue < minValue) newValue = minValue
        etValue.setText("$newValue")
        onChangeListener?.onChange(newValue)
    }

    fun interface OnChangeListener {
        fun onChange(newValue: Int)
    }
}
