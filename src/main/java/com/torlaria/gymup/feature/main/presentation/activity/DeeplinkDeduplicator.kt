/*
 * Keeps no state of its own: the mark is an extra on the intent, so the first shouldHandle call on
 * an Intent returns true and later ones false.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.Intent

/**
 * Lets each intent be forwarded once: the intent is marked when it is first handled, so the same
 * intent delivered again is ignored.
 */
object DeeplinkDeduplicator {
    private const val EXTRA_HANDLED = "deeplinkHandled"

    fun shouldHandle(intent: Intent): Boolean {
        if (intent.getBooleanExtra(EXTRA_HANDLED, false)) return false
        intent.putExtra(EXTRA_HANDLED, true)
        return true
    }
}
