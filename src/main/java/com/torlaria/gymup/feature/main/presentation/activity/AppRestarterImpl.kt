/*
 * Delegates to MainActivity for the intent, so the flags and task handling of the restart are
 * decided there; the given context only starts it.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.Context
import com.torlaria.gymup.appcore.ui.base.AppRestarter

/**
 * Restarts the app by starting MainActivity in a new task that replaces the old one.
 */
class AppRestarterImpl : AppRestarter {
    override fun restartApp(context: Context) {
        context.startActivity(MainActivity.getStartIntentForRecreate(context))
    }
}
