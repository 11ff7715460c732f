// Stand-in for AppMetrica (io.appmetrica.analytics:analytics), not served by Maven Central.
// Reports nothing and has no device id; calls are written to the log only.
package io.appmetrica.analytics

import android.app.Application
import android.content.Context
import android.util.Log

object AppMetrica {

    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        Log.i("AppMetrica", "activate (no reporting)")
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        Log.i("AppMetrica", "activity auto tracking (no reporting)")
    }

    @JvmStatic
    fun getDeviceId(context: Context): String? = null
}
