package com.torlaria.gymup.core.analytic

import com.torlaria.gymup.core.locale.LocaleManager

interface AnalyticManager {

    /**
     * Nullable, so callers must handle an unknown time instead of assuming zero.
     */
    var firstLaunchTime: Long?

    fun initFirebase()

    fun registerLaunch(localeManager: LocaleManager)

    /**
     * @param from source from which the purchase screen is opened
     */
    fun registerPurchaseOpen(from: String)

    /**
     * @param segment optional segment
     */
    fun logEvent(eventName: String, segment: String? = null)

    fun logSharedPreferencesValue(prefName: String)
}
