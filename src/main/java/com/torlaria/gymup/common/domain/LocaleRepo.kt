/*
 * Declares the language, unit system and first-day-of-week settings, date formatting from millis,
 * and register calls with optional new values.
 */
package com.torlaria.gymup.common.domain

import android.content.res.Configuration
import kotlinx.coroutines.flow.SharedFlow

interface LocaleRepo {
    val langSystemPrimary: String
    var langTitles: List<String>
    var langValues: List<String>
    val langSelected: String
    val langApplied: String

    var metricSystem: Boolean
    var firstDayOfWeekIsMonday: Boolean

    /**
     * Emits Unit, so collectors learn only that something changed and must read the properties for
     * the new values.
     */
    fun listenConfigurationChange(): SharedFlow<Unit>
    fun isUserUnderstandsLang(language: String): Boolean
    fun toHumanDate3(millis: Long): String
    fun toHumanDate(millis: Long): String
    fun toHumanDateTime2(millis: Long): String

    fun applyAppLang(applied: String)
    fun registerConfigurationChanged(newConfig: Configuration?=null)
    fun registerUnitSystemChanged(newValue: String?=null)
    fun registerFirstDayOfWeekChanged(newValue: String?=null)
}
