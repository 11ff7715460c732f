/*
 * Implements LocaleManager on top of AppCompat per-app locales, the system configuration and
 * stored preferences. Construction derives the unit system and the first day of week, and builds
 * the language picker lists with "auto" first. A locale change ends in
 * registerConfigurationChanged, which recomputes those flags, reloads the "auto" title and emits
 * on the flow that listeners collect.
 */
package com.torlaria.gymup.core.locale.data

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.toHumanDate
import com.torlaria.gymup.common.utils.toHumanDate3
import com.torlaria.gymup.common.utils.toHumanDateTime2
import com.torlaria.gymup.core.locale.LocaleManager
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.core.resource.ResProvider
import com.torlaria.gymup.core.utils.getLocaleListFromXml
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class LocaleManagerImpl(
    private val context: Context,
    private val resProvider: ResProvider,
    private val prefProvider: PrefProvider,
) : LocaleManager {

    private var job: Job? = null
    /**
     * tryEmit never suspends here: past 10 unconsumed events the oldest are dropped, which loses
     * nothing because events carry no data.
     */
    private val configurationChangeFlow = MutableSharedFlow<Unit>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override var metricSystem = true
    private val russianFriendlyLanguages = hashSetOf("az", "hy", "kk", "ru", "uk")
    private val ukrainianFriendlyLanguages = hashSetOf("ru", "uk")
    override var firstDayOfWeekIsMonday = true
    override var langValues: MutableList<String> = arrayListOf()
    override var langTitles: MutableList<String> = arrayListOf()

    /**
     * updateLangValuesAndTitles only appends, so it runs once here, and
     * registerConfigurationChanged later relies on index 0 existing.
     */
    init {
        updateMetricSystem()
        updateFirstDayOfWeek()
        updateLangValuesAndTitles()
    }

    override fun listenConfigurationChange(): SharedFlow<Unit> = configurationChangeFlow.asSharedFlow()

    override fun isUserUnderstandsLang(lang: String): Boolean {
        // With "kk" applied, "ru" counts as understood but "uk" does not; with "uk" applied, both
        // "ru" and "uk" pass.
        return langApplied == lang
                || (lang == "ru" && russianFriendlyLanguages.contains(langApplied))
                || (lang == "uk" && ukrainianFriendlyLanguages.contains(langApplied))
    }

    /**
     * Sets app's locale
     */
    override fun applyAppLang(lang: String) {
        // An empty locale list makes AppCompat follow the system, which is why langSelected maps a
        // missing first entry back to "auto".
        val compatLang = if (lang == "auto") LocaleListCompat.getEmptyLocaleList()
        else LocaleListCompat.forLanguageTags(lang)
        AppCompatDelegate.setApplicationLocales(compatLang)

        // after a delay, emit a configuration change event
        job = CoroutineScope(Dispatchers.IO).launch {
            // If registerConfigurationChanged runs within this second, it cancels this job, so one
            // switch emits once; otherwise this call emits.
            delay(1000)
            registerConfigurationChanged()
        }
    }

    override val langSelected: String
        get() {
            return AppCompatDelegate.getApplicationLocales()[0]?.language ?: "auto"
        }

    /**
     * Without a per-app locale this falls back to the JVM default, so a language is returned even
     * in "auto" mode.
     */
    override val langApplied: String
        get() = AppCompatDelegate.getApplicationLocales()[0]?.language ?: Locale.getDefault().language

    override val langSystemPrimary: String?
        get() = getSysLocale()?.language

    /**
     * Called when app locale is changed
     */
    override fun registerConfigurationChanged(newConfig: Configuration?) {
        job?.cancel()
        updateMetricSystem()
        updateFirstDayOfWeek()
        // Only the "auto" title is reloaded, since the other titles are each language named in
        // itself and don't depend on the app locale.
        langTitles[0] = context.getString(R.string.prefGeneral_language_action)
        configurationChangeFlow.tryEmit(Unit)
    }

    /**
     * Called when app's unit system is changed
     */
    override fun registerUnitSystemChanged(newValue: String?) {
        updateMetricSystem(newValue)
    }

    /**
     * Called when first day of week is changed
     */
    override fun registerFirstDayOfWeekChanged(newValue: String?) {
        updateFirstDayOfWeek(newValue)
    }

    private fun updateMetricSystem(newValue: String? = null) {
        // "auto" with system country "US" gives false, and any other country or no system locale
        // gives true; values other than "auto" and "metric" mean imperial.
        val unitSystem = newValue ?: prefProvider.getString("unitSystem", "auto")
        metricSystem = when (unitSystem) {
            "auto" -> getSysLocale()?.country.equals("us", ignoreCase = true).not()
            "metric" -> true
            else -> false
        }
    }

    private fun updateFirstDayOfWeek(newValue: String? = null) {
        val firstDayOfWeek = newValue ?: prefProvider.getString("firstDayOfWeek", "auto")
        firstDayOfWeekIsMonday = when (firstDayOfWeek) {
            "auto" -> {
                val sysLocale = getSysLocale()
                // A missing system locale means Monday; only a calendar starting on Sunday gives
                // false.
                sysLocale == null || Calendar.getInstance(sysLocale).firstDayOfWeek != Calendar.SUNDAY
            }
            "sunday" -> false
            else -> true
        }
    }

    private fun updateLangValuesAndTitles() {
        langValues.add("auto")
        langTitles.add(context.getString(R.string.prefGeneral_language_action))
        val localeList = context.resources.getLocaleListFromXml()

        for (i in 0 until localeList.size()) {
            // Null entries are skipped in both lists, so they keep the same length.
            val locale = localeList[i] ?: continue
            langValues.add(locale.language)
            var langTitle = locale.getDisplayLanguage(locale)
            // make first letter uppercase
            if (langTitle.isNotEmpty())
                langTitle = langTitle[0].toString().uppercase(Locale.ROOT) + langTitle.substring(1)
            langTitles.add(langTitle)
        }
    }

    /**
     * Reads the device configuration rather than the app's, so a per-app language leaves these
     * defaults unchanged.
     */
    private fun getSysLocale(): Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]

    override fun toHumanDate(timeMs: Long) = timeMs.toHumanDate(context)

    override fun toHumanDate3(timeMs: Long) = timeMs.toHumanDate3(context)

    override fun toHumanDateTime2(timeMs: Long) = timeMs.toHumanDateTime2(context)

}
