/*
 * Drives a once-per-second snackbar countdown. On each tick it refreshes the text, and when the
 * deadline passes it stops auto-forwarding and runs the deferred action.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import com.google.android.material.snackbar.Snackbar

class AutoActionSnackbarRunnable(
    private val snackbar: Snackbar,
    private val activity: MainActivity,
    private val mainMsg: String,
    private val actionTime: Long,
    private val runnable: Runnable
) : Runnable {
    override fun run() {
        // A dismissed snackbar ends the loop silently, because this tick is then never re-posted.
        if (!snackbar.isShown) {
            return
        }
        snackbar.setText(activity.getResultSnackbarMsg(mainMsg, actionTime))
        // Given an actionTime five seconds ahead, roughly five ticks re-post before this branch
        // fires.
        if (System.currentTimeMillis() >= actionTime) {
            activity.cancelAutoForward(false)
            runnable.run()
        } else {
            activity.autoForwardHandler.postDelayed(this, 1000)
        }
    }
}
