/*
 * Limits numeric input to an optional minus sign, a set count of integer digits and an optional
 * dot with a bounded fraction, judged on the whole text the edit would produce.
 */
package com.torlaria.gymup.core.utils

import android.text.InputFilter
import android.text.Spanned

class DecimalDigitsInputFilter(
    private val minusAllowed: Boolean,
    private val maxDigitsBeforeDecimalPoint: Int,
    private val maxDigitsAfterDecimalPoint: Int
) : InputFilter {

    // Rejects an edit if the resulting text no longer matches the decimal pattern
    override fun filter(
        source: CharSequence, start: Int,
        end: Int, dest: Spanned, dstart: Int, dend: Int
    ): CharSequence? {
        val builder = StringBuilder(dest)
        builder.replace(dstart, dend, source.subSequence(start, end).toString())

        var filterPattern = "(([0-9]{0,$maxDigitsBeforeDecimalPoint})?)?(\\.[0-9]{0,$maxDigitsAfterDecimalPoint})?"
        if (minusAllowed) {
            filterPattern = "(-?)$filterPattern"
        }

        return if (!builder
                .toString()
                .matches(filterPattern.toRegex())
        ) {
            // Rejected deletions return the removed text so it stays; rejected insertions return
            // an empty string.
            if (source.isEmpty()) dest.subSequence(dstart, dend) else ""
        } else {
            null
        }
    }
}
