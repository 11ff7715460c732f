/*
 * Replaces a view's window-inset handling with a listener returning insets unchanged.
 */
package com.torlaria.gymup.appcore.utils

import android.view.View
import androidx.core.view.ViewCompat

fun View.preventInsetsAutoAdding() { ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets -> insets } }
