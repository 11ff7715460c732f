/*
 * Wraps a click callback so clicks arriving within interval milliseconds of the last accepted one
 * are dropped.
 */
package com.torlaria.gymup.core

import android.os.SystemClock
import android.view.View

/**
 * Превращает обычный OnClickListener в защищенный от повторного нажатия.
 */
open class SafeClickListener(
    private val interval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickTimeMs: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTimeMs < interval) return
        // Only accepted clicks restart the window.
        lastClickTimeMs = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
