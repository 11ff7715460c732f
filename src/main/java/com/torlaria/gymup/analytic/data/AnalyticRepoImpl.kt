/*
 * Sends analytics events to Firebase Analytics and to the Timber log, and keeps the first launch
 * time in PrefRepo. Events logged before initFirebase() reach only Timber.
 */
package com.torlaria.gymup.analytic.data

import android.content.Context
import android.os.Bundle
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

class AnalyticRepoImpl constructor(
    private val context: Context,
    private val prefRepo: PrefRepo
) : AnalyticRepo {

    private var firebase: FirebaseAnalytics? = null
    /**
     * Loaded lazily from PrefRepo when the cached field is null. While nothing is stored, each
     * read queries again. Setting it writes through to PrefRepo.
     */
    override var firstLaunchTime: Long? = null
        get() {
            if (field == null)
                field = prefRepo.getLongOrNull("firstLaunchTime")
            return field
        }
        set(value) {
            field = value
            prefRepo.saveLong("firstLaunchTime", value)
        }

    override fun initFirebase() {
        firebase = FirebaseAnalytics.getInstance(context)
    }

    override fun logEvent(eventName: String?, segment: String?) {
        Timber.i(eventName + " " + (if (segment == null) "" else "segment=$segment"))
        val bundle = if (segment == null) null else Bundle().apply {
            putString("segment", segment)
        }
        // Skipped before initFirebase(). Once Firebase is set, a null eventName throws here.
        firebase?.logEvent(eventName!!, bundle)
    }

    override fun registerLaunch(localeRepo: LocaleRepo) {
        // Only the first launch stores a time, because later reads load it from prefs.
        if (firstLaunchTime == null) {
            firstLaunchTime = System.currentTimeMillis()
        }
        logEvent("locale_devicePrimaryLang", localeRepo.langSystemPrimary)
        logEvent("locale_appLangSelected", localeRepo.langSelected)
        logEvent("locale_appLang", localeRepo.langApplied)
    }

    override fun registerPurchaseOpen(from: String) {
        logEvent("purchase_screen_opened", from)
    }

    override fun logSharedPreferencesValue(prefName: String) {
        if (prefName.isEmpty()) return
        // A preference that is not stored is logged with the segment "default".
        val str = prefRepo.getString(prefName, "default")
        logEvent("pref_$prefName", str)
    }
}
