/*
 * Maps a 1–5 effort (hard sense) rating to a label, a color and the look of a segmented selector.
 * The color helpers round a float effort and pick from a gray, green, yellow, orange and red
 * pastel scale, returning a resolved color, a resource id or a fallback when the value is out of
 * range. updateHardSenseView uses the selector's child count to decide whether level 1 has its own
 * segment, then fills the chosen segment and outlines the rest.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.TextView
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.drawable
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeColors
import kotlin.math.roundToInt

object MySwitcher {

    /**
     * hard_sense from 1 to 5
     */
    fun getHardSenseDescrById(hardSenseId: Int, res: Resources): String {
        // Both -1 and 0 show a dash, 1 to 5 give localized labels, and any other id gives a
        // question mark.
        return when (hardSenseId) {
            -1 -> "-"
            1 -> res.getString(R.string.effort_warmup_msg)
            2 -> res.getString(R.string.effort_low_msg)
            3 -> res.getString(R.string.effort_medium_msg)
            4 -> res.getString(R.string.effort_high_msg)
            5 -> res.getString(R.string.effort_maximum_msg)
            0 -> "-"
            else -> "?"
        }
    }

    /**
     * Возвращает текст, окрашенный в цвет усилия.
     *
     * @param effort значение усилия от 1 до 5
     */
    fun getSpannableEffort(context: Context, effort: Float, test: String): SpannableString {
        var color = getEffortColor(context, effort)
        // getEffortColor returns -1 for efforts outside 1–5, so such text gets a transparent color
        // and does not show.
        if (color == -1)
            color = context.color(android.R.color.transparent)
        val str = SpannableString(test)
        str.setSpan(ForegroundColorSpan(color), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    fun getEffortColor(context: Context, effort: Float): Int {
        // roundToInt rounds halves upward, so 2.5 maps to 3 (yellow) and 0.4 maps to 0, which
        // falls through to -1. A NaN effort makes roundToInt throw.
        return when (effort.roundToInt()) {
            1 -> context.color(R.color.gray_pastel)
            2 -> context.color(R.color.green_pastel)
            3 -> context.color(R.color.yellow_pastel)
            4 -> context.color(R.color.orange_pastel)
            5 -> context.color(R.color.red_pastel)
            else -> -1
        }
    }

    /**
     * Returns a color resource id rather than a resolved color, with the transparent system color
     * for anything outside 1–5.
     */
    fun getEffortColorRes(effort: Float): Int {
        val effortR = effort.roundToInt()
        return when (effortR) {
            1 -> R.color.gray_pastel
            2 -> R.color.green_pastel
            3 -> R.color.yellow_pastel
            4 -> R.color.orange_pastel
            5 -> R.color.red_pastel
            else -> android.R.color.transparent
        }
    }

    /**
     * @param hardSense не может быть меньше 1 или больше 5
     */
    fun updateHardSenseView(
        context: Context,
        themeColors: ThemeColors,
        viewSwitcher: ViewGroup,
        hardSense: Int
    ) {
        val selectedBgColor: Int
        val selectedItemPos: Int
        // Four segments cover levels 2–5 and five cover 1–5. Any other child count returns without
        // touching the view.
        when (viewSwitcher.childCount) {
            4 -> {
                // With four segments, hardSense 2 lands on index 0 (green). hardSense 1 gives -1,
                // which picks Color.BLUE here and highlights no segment below.
                selectedItemPos = hardSense - 2
                val backgroundColors = intArrayOf(
                    R.color.green_pastel,
                    R.color.yellow_pastel,
                    R.color.orange_pastel, R.color.red_pastel
                )
                selectedBgColor = if (selectedItemPos in 0..3) {
                    context.color(backgroundColors[selectedItemPos])
                } else {
                    Color.BLUE
                }
            }

            5 -> {
                selectedItemPos = hardSense - 1
                val backgroundColors2 = intArrayOf(
                    R.color.gray_pastel,  // hard_sense = 1
                    R.color.green_pastel,
                    R.color.yellow_pastel,
                    R.color.orange_pastel, R.color.red_pastel
                )
                selectedBgColor = if (selectedItemPos in 0..4) {
                    context.color(backgroundColors2[selectedItemPos])
                } else {
                    Color.BLUE  // default
                }
            }

            else -> return
        }
        val sw_shape = context.drawable(R.drawable.hard_sense)
        val sw_shape_right = context.drawable(R.drawable.hard_sense_right)
        // The upper bound is the child count itself, so with four segments hardSense 6 gives index
        // 4, passes this check and tints the outlines blue. Only a negative or larger index uses
        // the theme's secondary text color.
        if (selectedItemPos in 0..viewSwitcher.childCount) {
            sw_shape!!.colorFilter = PorterDuffColorFilter(selectedBgColor, PorterDuff.Mode.MULTIPLY)
            sw_shape_right!!.colorFilter =
                PorterDuffColorFilter(selectedBgColor, PorterDuff.Mode.MULTIPLY)
        } else {
            // задано некорректное значение effort
            sw_shape!!.colorFilter = PorterDuffColorFilter(
                themeColors.textColorSecondaryColor,
                PorterDuff.Mode.MULTIPLY
            )
            sw_shape_right!!.colorFilter =
                PorterDuffColorFilter(
                    themeColors.textColorSecondaryColor,
                    PorterDuff.Mode.MULTIPLY
                )
        }

        // Unselected labels take the selected level's color, or the secondary text color when the
        // index is negative.
        val secondaryTextColor =
            if (selectedItemPos < 0) themeColors.textColorSecondaryColor else selectedBgColor

        val childCount: Int = viewSwitcher.childCount
        for (i in 0 until childCount) {
            // Every child must be a TextView, or the cast throws.
            val v: TextView = viewSwitcher.getChildAt(i) as TextView
            if (i == selectedItemPos) {
                v.setTextColor(themeColors.textColorPrimaryInverseColor)
                v.setBackgroundColor(selectedBgColor)
            } else {
                v.setTextColor(secondaryTextColor)
                // The last segment gets the right-edge shape. All other unselected segments share
                // one drawable object as their background.
                if (i == (viewSwitcher.childCount - 1)) {
                    v.background = sw_shape_right
                } else {
                    v.background = sw_shape
                }
            }
        }
    }
}
