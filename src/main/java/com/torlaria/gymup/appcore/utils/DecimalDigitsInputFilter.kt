/*
 * Limits a field to an optional minus sign, bounded integer digits and an optional point with
 * bounded fractional digits.
 */
package com.torlaria.gymup.appcore.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filter used in controls that should be numbers with decimal point.
 */
class DecimalDigitsInputFilter(
    private val minusAllowed: Boolean,
    private val maxDigitsBeforeDecimalPoint: Int,
    private val maxDigitsAfterDecimalPoint: Int
): InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The edit is applied to a copy of the current text, so the whole resulting value is
        // checked.
        val builder = StringBuilder(dest)
        builder.replace(dstart, dend, source.subSequence(start, end).toString())
        var regExpression =
            "(([0-9]{0,$maxDigitsBeforeDecimalPoint})?)?(\\.[0-9]{0,$maxDigitsAfterDecimalPoint})?"
        if (minusAllowed) regExpression = "(-?)$regExpression"
        if (builder.toString().matches(regExpression.toRegex())) return null
        // Null keeps the edit; on rejection a deletion restores the removed text and an insertion
        // is dropped.
        return if (source.isEmpty()) dest.subSequence(dstart, dend) else ""
    }
}
