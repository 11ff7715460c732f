/*
 * Shows five tappable cells that let the user pick one effort level or none. Each cell's click
 * handler toggles the effort property. Its setter repaints every cell through updateEffortViews
 * and then notifies actionListener. The selected cell gets a solid effort color with the theme's
 * inverse primary text color. The other cells get a tinted background drawable, and the last cell
 * uses a right-edge variant. An optional text_size_dp attribute sets the cells' text size in dp.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torlaria.gymup.common.R
import com.torlaria.gymup.common.databinding.LayoutSetEffortBinding
import com.torlaria.gymup.common.domain.Effort

class SetEffortView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * updateEffortViews reads the cells as binding.root's children by index, so their order must
     * match the Effort order in findActiveIndex.
     */
    private val binding: LayoutSetEffortBinding = LayoutSetEffortBinding.inflate(
        LayoutInflater.from(context), this, true)
    var actionListener: ActionListener? = null

    /**
     * Setting this, from code or from a tap, repaints the cells and then calls actionListener,
     * even when the new value equals the old one.
     */
    var effort: Effort? = null
        set(value) {
            field = value
            updateEffortViews()
            actionListener?.onValueChanged(value)
        }

    /**
     * Resolved once in init from the theme and used only for the selected cell's text.
     */
    private var activeCellTextColor = 0
    private var textSize: Float = 0f

    init {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorPrimaryInverse, value, true)
        // Only value.resourceId is used, so the theme attribute must resolve to a color resource
        // rather than an inline color.
        activeCellTextColor = ContextCompat.getColor(context, value.resourceId)

        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.SetEffortView, 0, 0
        )
        try {
            // Float.MIN_VALUE is the smallest positive float and marks an absent attribute, so the
            // check below leaves the layout's own text sizes in place.
            textSize = a.getFloat(R.styleable.SetEffortView_text_size_dp, Float.MIN_VALUE)
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading the
            // attribute throws.
            a.recycle()
        }
        if (textSize != Float.MIN_VALUE) {
            binding.tvEffort1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            binding.tvEffort5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }

        // Each cell toggles its level: with effort HARD, tapping tvEffort4 sets null, while
        // tapping tvEffort2 sets EASY.
        binding.tvEffort1.setOnClickListener {
            effort = if (effort == Effort.EFFORT_WARMING) null else Effort.EFFORT_WARMING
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
        // Paints the starting state, where effort is null and no cell is highlighted.
        updateEffortViews()
    }

    private fun updateEffortViews() {
        // Assumes exactly five TextView children; with any other count the views are left
        // untouched.
        if (binding.root.childCount != 5)
            return
        val activeIndex: Int? = findActiveIndex(effort)
        // -1 stands for no selection and matches no loop index below.
        val colorId = activeIndex ?: -1
        // Indexed in the same order as findActiveIndex, from warming (gray) to limit (red).
        val effortColors = arrayOf(
            R.color.gray_pastel,
            R.color.green_pastel,
            R.color.yellow_pastel,
            R.color.orange_pastel,
            R.color.red_pastel
        )
        val effortColor =
            if (colorId in 0..4) ContextCompat.getColor(context, effortColors[colorId])
            else Color.BLUE
        // Both drawables are fetched on each call and then tinted before being assigned.
        val senseDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.hard_sense)
        val senseRightDrawable: Drawable? =
            ContextCompat.getDrawable(context, R.drawable.hard_sense_right)

        val inactiveTextColor: Int
        // When a level is selected, the unselected cells take its color for their text and
        // backgrounds; otherwise they turn gray.
        if (colorId >= 0 && colorId <= binding.root.childCount) {
            inactiveTextColor = effortColor
            senseDrawable?.colorFilter = cf(effortColor)
            senseRightDrawable?.colorFilter = cf(effortColor)
        } else {
            inactiveTextColor = Color.GRAY
            senseDrawable?.colorFilter = cf(Color.GRAY)
            senseRightDrawable?.colorFilter = cf(Color.GRAY)
        }

        for (i in 0 until binding.root.childCount) {
            val cellTV = (binding.root.getChildAt(i) as TextView)
            // Example: NORMAL gives colorId 2, so cell 2 gets a yellow background with inverse
            // text. Cells 0, 1 and 3 get senseDrawable and cell 4 gets senseRightDrawable, all
            // tinted yellow and with yellow text.
            if (i == colorId) {
                cellTV.setTextColor(activeCellTextColor)
                cellTV.setBackgroundColor(effortColor)
            } else {
                cellTV.setTextColor(inactiveTextColor)
                if (i == binding.root.childCount - 1) {
                    cellTV.background = senseRightDrawable
                } else {
                    cellTV.background = senseDrawable
                }
            }
        }
    }

    /**
     * MULTIPLY scales each drawable pixel by the color, so white areas take the color and dark
     * areas stay dark.
     */
    private fun cf(color: Int): ColorFilter =
        PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)

    /**
     * Returns null for a null effort and for any Effort value not listed.
     */
    private fun findActiveIndex(effort: Effort?): Int? {
        return when (effort) {
            Effort.EFFORT_WARMING -> 0
            Effort.EFFORT_EASY -> 1
            Effort.EFFORT_NORMAL -> 2
            Effort.EFFORT_HARD -> 3
            Effort.EFFORT_LIMIT -> 4
            else -> null
        }
    }

    /**
     * Declared as a fun interface so a lambda can be assigned to actionListener.
     */
    fun interface ActionListener {
        /** @param newValue New value of Effort. null if no effort selected. */
        fun onValueChanged(newValue: Effort?)
    }
}
