/*
 * Renders a row of five tappable effort cells and keeps one optional Effort selection. Tapping a
 * cell selects its level, or clears the selection when that level is already chosen. The effort
 * setter then repaints every cell and notifies actionListener. Repainting maps the level to an
 * index 0–4 and a pastel color. The chosen cell gets that color as its background with the theme's
 * inverse text color. The other cells get a tinted frame drawable and matching text, or gray when
 * nothing is chosen. An optional text_size_dp attribute resizes all five cells.
 */
package com.torlaria.app_wear.presentation.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.torlaria.app_wear.data.Effort
import com.example.app_wear.R
import com.example.app_wear.databinding.LayoutSetEffortBinding

class SetEffortView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * Inflation attaches the layout to this view; updateEffortViews later reads the cells by
     * position as children of binding.root.
     */
    private val binding: LayoutSetEffortBinding =
        LayoutSetEffortBinding.inflate(LayoutInflater.from(context), this, true)

    var actionListener: ActionListener? = null
    /**
     * Text color of the selected cell, read once from the theme's textColorPrimaryInverse
     * attribute.
     */
    private var activeCellTextColor: Int
    private var textSize: Float

    init {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(
            android.R.attr.textColorPrimaryInverse,
            typedValue,
            true
        )
        activeCellTextColor = ContextCompat.getColor(context, typedValue.resourceId)

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SetEffortView,
            0, 0
        )
        try {
            // Float.MIN_VALUE marks an absent attribute, so the cells keep their inflated text
            // size unless the attribute is given; a given value is applied in dp.
            textSize = typedArray.getFloat(R.styleable.SetEffortView_text_size_dp, Float.MIN_VALUE)
        } finally {
            // The styled-attribute array is recycled even if reading it throws.
            typedArray.recycle()
        }
        if (textSize != Float.MIN_VALUE) {
            binding.tvEffort1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }
        // Each cell toggles: tapping the current level sets effort to null, and tapping another
        // level selects it; both paths go through the effort setter.
        binding.tvEffort1.setOnClickListener {
            effort =
                if (effort == Effort.EFFORT_WARMING) null else Effort.EFFORT_WARMING
        }
        binding.tvEffort2.setOnClickListener {
            effort = if (effort == Effort.EFFORT_EASY) null else Effort.EFFORT_EASY
        }
        binding.tvEffort3.setOnClickListener {
            effort = if (effort == Effort.EFFORT_NORMAL) null else Effort.EFFORT_NORMAL
        }
        binding.tvEffort4.setOnClickListener {
            effort = if (effort == Effort.EFFORT_HARD) null else Effort.EFFORT_HARD
        }
        binding.tvEffort5.setOnClickListener {
            effort = if (effort == Effort.EFFORT_LIMIT) null else Effort.EFFORT_LIMIT
        }

        // This runs before the effort property initializer below and reads its default null, so
        // the row first paints in the unselected gray state.
        updateEffortViews()
    }

    /**
     * Every assignment, even of the same value, repaints the cells and then calls the listener
     * with the new value, which is null on deselect.
     */
    var effort: Effort? = null
        set(value) {
            field = value
            updateEffortViews()
            actionListener?.onValueChanged(value)
        }

    private fun updateEffortViews() {
        // Expects exactly five cells; with any other count nothing is painted.
        if (binding.root.childCount != 5) {
            return
        }
        // Example: EFFORT_NORMAL gives index 2, so activeColor is yellow_pastel; null gives -1.
        val selected = findActiveIndex(effort) ?: -1
        val colorResArray = intArrayOf(
            R.color.gray_pastel,
            R.color.green_pastel,
            R.color.yellow_pastel,
            R.color.orange_pastel,
            R.color.red_pastel,
        )
        val activeColor = if (selected in 0..4) {
            ContextCompat.getColor(context, colorResArray[selected])
        } else {
            -0xFFFF01
        }
        // The drawables are fetched on each repaint, and one instance is shared by all unselected
        // cells except the last, so a single color filter tints them together.
        val normalSenseDrawableNormal = ContextCompat.getDrawable(context, R.drawable.hard_sense)
        val normalSenseDrawableRight =
            ContextCompat.getDrawable(context, R.drawable.hard_sense_right)
        val normalTextColor: Int
        if (selected >= 0 && selected <= binding.root.childCount) {
            normalSenseDrawableNormal?.colorFilter =
                PorterDuffColorFilter(activeColor, PorterDuff.Mode.MULTIPLY)
            normalSenseDrawableRight?.colorFilter =
                PorterDuffColorFilter(activeColor, PorterDuff.Mode.MULTIPLY)
            normalTextColor = activeColor
        } else {
            normalSenseDrawableNormal?.colorFilter =
                PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
            normalSenseDrawableRight?.colorFilter =
                PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
            normalTextColor = Color.GRAY
        }

        // Example: with index 2, cell 2 gets the yellow background and inverse text. Cells 0, 1
        // and 3 get the tinted frame and yellow text, and cell 4 gets the right-edge frame
        // variant.
        for (i in 0 until binding.root.childCount) {
            val tv = binding.root.getChildAt(i) as TextView
            if (i == selected) {
                tv.setTextColor(activeCellTextColor)
                tv.setBackgroundColor(activeColor)
            } else {
                tv.setTextColor(normalTextColor)
                if (i == binding.root.childCount - 1) {
                    tv.background = normalSenseDrawableRight
                } else {
                    tv.background = normalSenseDrawableNormal
                }
            }
        }
    }

    /**
     * Gives each level's position in the row, matching the colorResArray order; null means no
     * selection.
     */
    private fun findActiveIndex(pSetValue: Effort?): Int? {
        return when (pSetValue) {
            Effort.EFFORT_WARMING -> 0
            Effort.EFFORT_EASY -> 1
            Effort.EFFORT_NORMAL -> 2
            Effort.EFFORT_HARD -> 3
            Effort.EFFORT_LIMIT -> 4
            else -> null
        }
    }

    /**
     * Receives each value written through the effort setter.
     */
    interface ActionListener {
        fun onValueChanged(newValue: Effort?)
    }
}
