/*
 * Logs app events to Timber and, once initFirebase has run, to Firebase Analytics, attaching at
 * most one string parameter named segment. registerLaunch persists the first launch time through
 * PrefManager and logs the locale events.
 */
package com.torlaria.gymup.analytic.model

import android.os.Bundle

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.PrefManager
import com.google.firebase.analytics.FirebaseAnalytics

import timber.log.Timber

object AnalyticManager {

    private val app = GymupApp.get()
    /**
     * Null until initFirebase runs, so events logged earlier go only to Timber.
     */
    private var firebase: FirebaseAnalytics? = null

    fun initFirebase() {
        firebase = FirebaseAnalytics.getInstance(app)
    }

    @JvmStatic
    fun logEvent(eventName: String) {
        logEvent(eventName, null)
    }

    @JvmStatic
    fun logEvent(eventName: String, segment: String?) {
        Timber.i("$eventName ${if (segment == null) "" else "segment=${segment}"}")
        // A null segment sends the event with no parameter bundle at all rather than an empty one.
        val extra = if (segment == null) {
            null
        } else {
            Bundle().apply {
                putString("segment", segment)
            }
        }
        firebase?.logEvent(eventName, extra)
    }

    fun registerLaunch() {
        if (firstLaunchTime <= 0) {
            firstLaunchTime = System.currentTimeMillis() // сохранение в prefs
        }
        val sysPrimaryLocale = LocaleManager.getInstance().getSysPrimaryLocale()
        if (sysPrimaryLocale != null) {
            logEvent(LOCALE_01, sysPrimaryLocale.language)
        }
        logEvent(LOCALE_02, LocaleManager.getInstance().appLang)
    }

    @JvmStatic
    @get:Synchronized
    var firstLaunchTime = -1L
        get() {
            // -1 marks not yet read. A missing pref reads as 0, so registerLaunch's <= 0 check
            // treats both as unrecorded and stores the current millis once.
            if (field == -1L) {
                field = PrefManager.get().getLong("firstLaunchTime", 0)
            }
            return field
        }
        set(value) {
            field = value // для быстрого последующего получения в getFirstLaunchTime()
            PrefManager.get().save("firstLaunchTime", field)
        }

    @JvmStatic
    fun registerPurchaseOpen(from: String?) {
        logEvent(EVENT_PURCHASE_SCREEN_OPENED, from)
    }
}
