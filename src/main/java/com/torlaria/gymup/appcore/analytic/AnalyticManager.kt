/*
 * Declares the analytics contract: Firebase setup, launch and purchase-screen registration, event
 * and preference logging, and the stored first-launch time.
 */
package com.torlaria.gymup.appcore.analytic

import com.torlaria.gymup.appcore.locale.LocaleManager

interface AnalyticManager {
    fun initFirebase()
    fun registerLaunch(localeManager: LocaleManager, isPro: Boolean)
    fun registerPurchaseOpen(from: String)
    /**
     * Segment defaults to null, so callers may log an event by name alone.
     */
    fun logEvent(eventName: String, segment: String? = null)
    fun logSharedPreferencesValue(prefName: String)

    /**
     * Timestamp первого запуска после установки. Null - ещё не происходил.
     */
    var firstLaunchTime: Long?
}
