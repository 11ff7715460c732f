/*
 * Activity helpers for showing over the lock screen, keeping the screen on, fixing portrait
 * orientation and routing back presses to a callback before predictive back.
 */
package com.torlaria.gymup.appcore.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.addCallback

fun Activity.disableKeyguard() {
    // From API 27 the activity-level calls replace the window flags that older releases need.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true)
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        keyguardManager.requestDismissKeyguard(this, null)

    } else {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    }
}

fun Activity.keepScreenOn() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

fun Activity.setPortraitOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

/**
 * Lets [callback] handle back presses on devices without predictive back.
 * If [callback] returns false, the default back navigation is performed.
 */
fun ComponentActivity.handleBackPressedIfNoPredictiveBack(callback: () -> Boolean) {
    // On API 35 and later nothing is registered, so the system handles back on its own.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) return
    onBackPressedDispatcher.addCallback(this) {
        if (!callback()) {
            // Disabling this callback makes the dispatcher skip it and fall through to default
            // back navigation instead of calling it again; it is re-enabled for later presses.
            isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            isEnabled = true
        }
    }
}
