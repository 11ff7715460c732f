/*
 * Joins a minus button, a number field and a plus button into one integer input whose lower bound
 * is minValue and which has no upper bound. The field's text is the only stored value: reads parse
 * it and fall back to minValue, and the buttons write a stepped number back into it. A tap steps
 * by one. A long press starts a repeating step that stops when the finger lifts. Every text
 * change, typed or set in code, is reported to the optional OnChangeListener.
 */
package com.torlaria.gymup.common.presentation.widget

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.torlaria.gymup.common.utils.intOrNull

/** Edit text with increase and decrease buttons. */
class EditTextWithButtons(private val ibDecrease: ImageButton, private val etValue: EditText,
                          private val ibIncrease: ImageButton) {

    /**
     * Listener for reacting to value changes.
     */
    interface OnChangeListener {
        /**
         * Called when a new value has been set.
         */
        fun onChange(newValue: Int)
    }

    /**
     * The bound is also shown as the hint, so an empty field displays the number that value will
     * return.
     */
    var minValue: Int = 0
        set(value) {
            field = value
            etValue.hint = value.toString()
        }

    /**
     * The getter falls back to minValue when the text is blank or not an integer. The setter
     * writes the text as given, without clamping to minValue.
     */
    var value: Int
        get() {
            return etValue.intOrNull() ?: minValue
        }
        set(value) {
            etValue.setText(value.toString())
        }


    /**
     * These flags are set by a long press and cleared when the touch ends. The repeating runnable
     * checks them on each tick.
     */
    private var autoIncrement = false
    private var autoDecrement = false
    private var onChangeListener: OnChangeListener? = null

    init {
        setListeners()
    }

    fun setOnChangeListener(listener: OnChangeListener?) {
        onChangeListener = listener
    }

    private fun setListeners() {
        // While a button is held after a long click, the value keeps changing every 50 ms
        val repeatUpdateHandler = Handler(Looper.getMainLooper())
        // Each tick steps once and reposts itself while a flag is still set. Once both flags are
        // cleared, the chain ends because nothing reposts it.
        val repeatUpdater: Runnable = object : Runnable {
            override fun run() {
                if (autoIncrement) {
                    incDec(true)
                    repeatUpdateHandler.postDelayed(this, 50)
                } else if (autoDecrement) {
                    incDec(false)
                    repeatUpdateHandler.postDelayed(this, 50)
                } else {
                    return
                }
            }
        }
        // The listener returns false, so the buttons still run their own click and long-click
        // detection after the flags are cleared.
        val touchListener = View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                autoIncrement = false
                autoDecrement = false
            }
            false
        }

        ibDecrease.setOnClickListener { incDec(false) }
        // The first step is posted at once, and later steps follow every 50 ms.
        ibDecrease.setOnLongClickListener {
            autoDecrement = true
            repeatUpdateHandler.post(repeatUpdater)
            false
        }
        ibDecrease.setOnTouchListener(touchListener)

        ibIncrease.setOnClickListener { incDec(true) }
        ibIncrease.setOnLongClickListener {
            autoIncrement = true
            repeatUpdateHandler.post(repeatUpdater)
            false
        }
        ibIncrease.setOnTouchListener(touchListener)

        etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Called both for typing and for setText from incDec or the value setter.
            override fun afterTextChanged(s: Editable) {
                onChangeListener?.onChange(value)
            }
        })
    }

    /**
     * For example, with minValue 0 and an empty field, a decrease reads 0, computes -1 and clamps
     * back to 0. With text "5", an increase gives 6.
     */
    private fun incDec(isInc: Boolean) {
        var value = etValue.intOrNull() ?: minValue

        value += if (isInc) 1 else -1
        if (value < minValue) value = minValue

        etValue.setText(value.toString())
        onChangeListener?.onChange(value)
    }
}
