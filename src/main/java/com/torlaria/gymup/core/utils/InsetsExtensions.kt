package com.torlaria.gymup.core.utils

import android.view.View

import androidx.core.view.ViewCompat

/**
 * Sets a window insets listener that passes the insets through unchanged,
 * so they are not applied to this view automatically.
 */
@Suppress("UNUSED")
fun View.preventInsetsAutoAdding() {
    // don't apply and don't consume insets
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets -> insets }
}
