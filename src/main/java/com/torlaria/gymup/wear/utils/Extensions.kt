package com.torlaria.gymup.wear.utils

import android.view.View
import androidx.core.widget.NestedScrollView

fun NestedScrollView.scrollToTopWorkaround() {
    // scrolling to top - workaround
    this.visibility = View.INVISIBLE
    // Deferred to a later main-thread pass so it follows pending layout; the view stays hidden
    // meanwhile so the jump is not seen.
    this.post {
        this.scrollTo(0, 0)
        this.visibility = View.VISIBLE
        this.requestFocus()
    }
}

/**
 * Check Long if positive.
 * Returns this if long_value > 0 or null otherwise.
 */
fun Long?.positiveOrNull(): Long? {
    return if (this == null || this <= 0) null
    else this
}

/**
 * Check Float if positive.
 * Returns this if float_value > 0 or null otherwise.
 */
fun Float?.positiveOrNull(): Float? {
    return if (this == null || this <= 0) null
    else this
}

fun Long?.diffToNow(): Long {
    // A null timestamp counts as 0, so the result is milliseconds since the epoch.
    return System.currentTimeMillis() - (this ?: 0)
}
