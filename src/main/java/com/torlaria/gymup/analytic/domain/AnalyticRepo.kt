/*
 * Declares the analytics contract: Firebase setup, event logging with an optional segment, launch
 * and purchase tracking, and a nullable first-launch time.
 */
package com.torlaria.gymup.analytic.domain

import com.torlaria.gymup.common.domain.LocaleRepo

interface AnalyticRepo {
    fun initFirebase()

    fun logEvent(eventName: String?, segment: String? = null)
    fun registerLaunch(localeRepo: LocaleRepo)
    fun registerPurchaseOpen(from: String)
    fun logSharedPreferencesValue(prefName: String)

    var firstLaunchTime: Long?
}
