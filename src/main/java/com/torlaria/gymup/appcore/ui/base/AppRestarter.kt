/*
 * Abstraction that restarts the app from a given context.
 */
package com.torlaria.gymup.appcore.ui.base

import android.content.Context

interface AppRestarter {
    fun restartApp(context: Context)
}
