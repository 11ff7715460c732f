/*
 * Records analytics events: each event goes to the Timber log and, once initFirebase has run, also
 * to Firebase Analytics with an optional "segment" string parameter. The first-launch time is
 * cached in a field and written through PrefProvider. registerLaunch stores that time only if none
 * exists yet, then logs three locale events. Calls made before initFirebase reach only the log,
 * because the Firebase reference is still null.
 */
package com.torlaria.gymup.core.analytic.data

import android.content.Context
import android.os.Bundle

import com.torlaria.gymup.core.analytic.AnalyticManager
import com.torlaria.gymup.core.locale.LocaleManager
import com.torlaria.gymup.core.pref.PrefProvider
import com.google.firebase.analytics.FirebaseAnalytics

import timber.log.Timber

class AnalyticManagerImpl(
    private val context: Context,
    private val prefProvider: PrefProvider
) : AnalyticManager {
    private var firebase: FirebaseAnalytics? = null

    // Lazily loaded from preferences on first access
    override var firstLaunchTime: Long? = null
        get() {
            // If no value is stored, the field stays null, so preferences are read again on every
            // access until a value is set.
            if (field == null) {
                field = prefProvider.getLongOrNull("firstLaunchTime")
            }
            return field
        }
        set(value) {
            field = value
            // Every assignment is written through to preferences, null included.
            prefProvider.saveLong("firstLaunchTime", value)
        }

    override fun initFirebase() {
        firebase = FirebaseAnalytics.getInstance(context)
    }

    override fun logEvent(eventName: String, segment: String?) {
        Timber.i("$eventName " + (if (segment == null) "" else "segment=$segment"))
        var bundle: Bundle? = null
        if (segment != null) {
            bundle = Bundle()
            bundle.putString("segment", segment)
        }
        // Until initFirebase has run, firebase is null and the event reaches only the log line
        // above.
        firebase?.logEvent(eventName, bundle)
    }

    override fun registerLaunch(localeManager: LocaleManager) {
        // Only the first launch with no stored time records it, and later launches keep that
        // value.
        if (firstLaunchTime == null) {
            firstLaunchTime = System.currentTimeMillis()
        }
        logEvent("locale_devicePrimaryLang", localeManager.langSystemPrimary)
        logEvent("locale_appLangSelected", localeManager.langSelected)
        logEvent("locale_appLang", localeManager.langApplied)
    }

    override fun registerPurchaseOpen(from: String) {
        logEvent("purchase_screen_opened", from)
    }

    override fun logSharedPreferencesValue(prefName: String) {
        // An empty name returns without reading preferences or logging anything.
        if (prefName.isEmpty()) return
        val prefValue = prefProvider.getString(prefName, "default")
        // The event name gets a "pref_" prefix, so "theme" logs as "pref_theme" with the read
        // value as its segment.
        logEvent("pref_$prefName", prefValue)
    }
}
