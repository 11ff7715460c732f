/*
 * A click listener that ignores clicks arriving within interval milliseconds of the last accepted
 * click, and passes each accepted click on to onSafeClick.
 */
package com.torlaria.app_wear.utils

import android.os.SystemClock
import android.view.View

open class SafeClickListener(
    private val interval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTimeMs: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTimeMs < interval) return
        // Only accepted clicks reset the timer, so a steady stream of fast taps still lets one
        // through every interval.
        lastClickTimeMs = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }

}
