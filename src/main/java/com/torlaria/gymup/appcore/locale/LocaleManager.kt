/*
 * Declares the app's language choice, unit-system and week-start flags, and locale-aware date
 * formatting; LocaleManagerImpl recomputes the flags from preferences and the system locale, and
 * signals on the SharedFlow after a configuration change so listeners can refresh.
 */
package com.torlaria.gymup.appcore.locale

import android.content.res.Configuration
import kotlinx.coroutines.flow.SharedFlow

interface LocaleManager {
    var metricSystem: Boolean
    var firstDayOfWeekIsMonday: Boolean

    var langValues: MutableList<String>
    var langTitles: MutableList<String>
    val langSelected: String
    val langApplied: String
    val langSystemPrimary: String?

    fun listenConfigurationChange(): SharedFlow<Unit>

    /** Whether the user can read the given language, judging by the applied app language */
    fun isUserUnderstandsLang(lang: String): Boolean
    fun applyAppLang(lang: String)

    fun registerConfigurationChanged(newConfig: Configuration? = null)
    /**
     * In LocaleManagerImpl a null value makes the setting be reread from preferences.
     */
    fun registerUnitSystemChanged(newValue: String? = null)
    fun registerFirstDayOfWeekChanged(newValue: String? = null)

    fun toHumanDate(timeMs: Long): String
    fun toHumanDate3(timeMs: Long): String
    fun toHumanDateTime2(timeMs: Long): String
    fun toHumanDateTime(timeMs: Long): String
}
