/*
 * Records app analytics events in the Timber log and, once initFirebase has run, in Firebase
 * Analytics, with an optional "segment" string parameter. Before initFirebase, events only reach
 * the log. The first-launch time is stored in preferences and cached in memory. registerLaunch
 * stamps that time once, then logs locale and store-version events.
 */
package com.torlaria.gymup.appcore.analytic.data

import android.content.Context
import android.os.Bundle

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.MyLib
import com.google.firebase.analytics.FirebaseAnalytics

import timber.log.Timber

class AnalyticManagerImpl(
    private val context: Context,
    private val prefProvider: PrefProvider
) : AnalyticManager {
    private var firebase: FirebaseAnalytics? = null
    private var _firstLaunchTime: Long? = null

    override var firstLaunchTime: Long?
        get() {
            // The cache fills only while it is null, so a value missing from preferences is looked
            // up again on every read.
            if (_firstLaunchTime == null)
                _firstLaunchTime = prefProvider.getLongOrNull(PREF_KEY_FIRST_LAUNCH_TIME)
            return _firstLaunchTime
        }
        set(value) {
            // Cache and preferences are updated together, so later reads return the new value
            // without a preference lookup.
            _firstLaunchTime = value
            prefProvider.saveLong(PREF_KEY_FIRST_LAUNCH_TIME, value)
        }

    override fun initFirebase() {
        firebase = FirebaseAnalytics.getInstance(context)
    }

    override fun logEvent(eventName: String, segment: String?) {
        Timber.i("$eventName ${if (segment == null) "" else "segment=$segment"}")
        var bundle: Bundle? = null
        if (segment != null) {
            bundle = Bundle()
            bundle.putString("segment", segment)
        }
        firebase?.logEvent(eventName, bundle)
    }

    override fun registerLaunch(localeManager: LocaleManager, isPro: Boolean) {
        // Only the first launch stamps the time; later launches find the stored value and keep it.
        if (firstLaunchTime == null) {
            firstLaunchTime = System.currentTimeMillis()
        }
        logEvent("locale_devicePrimaryLang", localeManager.langSystemPrimary)
        logEvent("locale_appLangSelected", localeManager.langSelected)
        logEvent("locale_appLang", localeManager.langApplied)
        // A Pro flag on a build that MyLib does not report as a store version is logged as a
        // pirate event with no segment.
        if (isPro && !MyLib.isStoreVersion(context)) {
            logEvent("pirateVersion_detected", null)
        }
    }

    override fun registerPurchaseOpen(from: String) {
        logEvent("purchase_screen_opened", from)
    }

    override fun logSharedPreferencesValue(prefName: String) {
        if (prefName.isEmpty()) return
        val prefValue = prefProvider.getString(prefName, "default")
        logEvent("pref_$prefName", prefValue)
    }

    companion object {
        const val PREF_KEY_FIRST_LAUNCH_TIME = "firstLaunchTime"
    }
}
