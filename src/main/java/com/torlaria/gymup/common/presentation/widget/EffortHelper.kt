/*
 * Maps an effort level to a pastel colour and an effort id to a description string. The colour
 * lookups round the float to the nearest integer, so 4.4 gives orange and 4.5 gives red.
 * getSpannedEffort builds on getEffortColor to paint a whole string in that colour.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import com.torlaria.gymup.common.R
import com.torlaria.gymup.core.color
import kotlin.math.roundToInt

object EffortHelper {
    /**
     * Anything that rounds outside 1..5, such as 0.4 or 6, yields the transparent system colour
     * resource instead of a pastel one.
     */
    fun getEffortColorRes(effort: Float): Int {
        return when (effort.roundToInt()) {
            5 -> R.color.red_pastel
            4 -> R.color.orange_pastel
            3 -> R.color.yellow_pastel
            2 -> R.color.green_pastel
            1 -> R.color.gray_pastel
            else -> android.R.color.transparent
        }
    }

    /**
     * Returns a resolved colour int, not a resource id, and null marks an effort outside 1..5 so
     * the caller picks its own fallback.
     */
    fun getEffortColor(context: Context, effort: Float): Int? {
        return when (effort.roundToInt()) {
            5 -> context.color(R.color.red_pastel)
            4 -> context.color(R.color.orange_pastel)
            3 -> context.color(R.color.yellow_pastel)
            2 -> context.color(R.color.green_pastel)
            1 -> context.color(R.color.gray_pastel)
            else -> null
        }
    }

    fun getSpannedEffort(context: Context, effort: Float, test: String?): SpannedString {
        val spannedText = SpannableString(test ?: "")

        // An out-of-range effort still gets a span, but in the transparent colour.
        val effortColor = getEffortColor(context, effort) ?: context.color(android.R.color.transparent)
        spannedText.setSpan(
            ForegroundColorSpan(effortColor),
            0,
            spannedText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // SpannedString turns the mutable builder into an immutable result.
        return SpannedString(spannedText)
    }

    fun getHardSenseDescrById(effortId: Int, res: Resources): String {
        return when (effortId) {
            1 -> res.getString(R.string.effort_warmup_msg)
            2 -> res.getString(R.string.effort_low_msg)
            3 -> res.getString(R.string.effort_medium_msg)
            4 -> res.getString(R.string.effort_high_msg)
            // Both 0 and -1 show a dash, while any other unknown id shows "?".
            0, -1 -> "-"
            5 -> res.getString(R.string.effort_maximum_msg)
            else -> "?"
        }
    }
}
