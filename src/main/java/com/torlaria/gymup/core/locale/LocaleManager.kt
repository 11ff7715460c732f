package com.torlaria.gymup.core.locale

import android.content.res.Configuration
import kotlinx.coroutines.flow.SharedFlow

const val LANGUAGE_ENGLISH = "en"

interface LocaleManager {

    /**
     * Language code that app took from resources (sample: "ru")
     */
    val langApplied: String

    /**
     * Selected language code (sample: "en", "ru", "auto"(means system language))
     */
    val langSelected: String

    /**
     * System primary language code (sample: "en", "ru")
     * Returns null if there is a problem with locales in system
     */
    val langSystemPrimary: String?

    /*
     * Selectable languages (first one is "auto")
     */
    var langValues: MutableList<String>

    /**
     * Display names matching langValues by index; index 0 is the "auto" entry.
     */
    var langTitles: MutableList<String>

    var metricSystem: Boolean

    /*
     * If true first day of week is Monday else it's Sunday
     */
    var firstDayOfWeekIsMonday: Boolean

    fun applyAppLang(lang: String)

    /**
     * True if the applied language is lang itself, or lang is "ru" or "uk" and the applied
     * language is in that language's friendly set.
     */
    fun isUserUnderstandsLang(lang: String): Boolean

    fun listenConfigurationChange(): SharedFlow<Unit>

    fun registerConfigurationChanged(newConfig: Configuration? = null)

    fun registerFirstDayOfWeekChanged(newValue: String? = null)

    fun registerUnitSystemChanged(newValue: String? = null)

    fun toHumanDate(timeMs: Long): String

    fun toHumanDate3(timeMs: Long): String

    fun toHumanDateTime2(timeMs: Long): String

}
