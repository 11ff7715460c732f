package com.torlaria.gymup.core.ui.base

import android.content.Context

/**
 * Interface for restarting the app.
 */
interface AppRestarter {
    /**
     * Called from the success-payment dialog with the current activity as the context.
     */
    fun restartApp(context: Context)
}
