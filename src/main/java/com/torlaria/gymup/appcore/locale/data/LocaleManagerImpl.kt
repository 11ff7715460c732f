package com.torlaria.gymup.appcore.locale.data

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.getLocaleListFromXml
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toHumanDateTime
import com.torlaria.gymup.core.toHumanDateTime2
import java.util.Calendar
import java.util.HashSet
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

class LocaleManagerImpl(
    private val context: Context,
    private val prefProvider: PrefProvider
) : LocaleManager {

    private var job: Job? = null
    /**
     * No replay, so new collectors see only later changes. DROP_OLDEST makes tryEmit always
     * succeed, dropping the oldest signals when collectors lag past 10.
     */
    private val configurationChangeFlow =
        MutableSharedFlow<Unit>(
            replay = 0,
            extraBufferCapacity = 10,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    /**
     * Applied languages whose users are treated as reading Russian; only isUserUnderstandsLang
     * reads these sets.
     */
    private val russianFriendlyLanguages = HashSet(listOf("az", "hy", "kk", "ru", "uk"))
    private val ukrainianFriendlyLanguages = HashSet(listOf("ru", "uk"))

    private val sysLocale: Locale?
        get() {
            val currentConfig = Resources.getSystem().configuration
            // First system locale, unaffected by the app's own locale override; null when the list
            // is empty.
            return ConfigurationCompat.getLocales(currentConfig)[0]
        }

    override var metricSystem: Boolean = true
    override var firstDayOfWeekIsMonday: Boolean = true
    override var langValues: MutableList<String> = mutableListOf()
    override var langTitles: MutableList<String> = mutableListOf()

    /**
     * The lists must be filled here, because registerConfigurationChanged overwrites langTitles[0]
     * and needs that entry to exist.
     */
    init {
        updateMetricSystem()
        updateFirstDayOfWeek()
        updateLangValuesAndTitles()
    }

    override fun listenConfigurationChange(): SharedFlow<Unit> = configurationChangeFlow.asSharedFlow()

    /**
     * Check whether the user understands the given language, judging by the applied app language.
     * @param lang ISO 639-1 Language Codes.
     */
    override fun isUserUnderstandsLang(lang: String): Boolean {
        val applied = langApplied
        if (lang == applied) {
            return true
        }
        // For example, applied "kk" makes "ru" readable but not "uk".
        if (lang == "ru" && russianFriendlyLanguages.contains(applied)) {
            return true
        }
        if (lang == "uk" && ukrainianFriendlyLanguages.contains(applied)) {
            return true
        }
        return false
    }

    /**
     * Apply user selected lang (will be used in resources)
     * @param lang ISO 639-1 Language Codes or "auto".
     */
    override fun applyAppLang(lang: String) {
        // Drops any pending delayed notification, so quick repeated calls emit once, after the
        // last one.
        job?.cancel()

        // An empty list clears the app override, so the system locales apply.
        val newLocales = if (lang == "auto") {
            LocaleListCompat.getEmptyLocaleList()
        } else {
            LocaleListCompat.forLanguageTags(lang)
        }
        AppCompatDelegate.setApplicationLocales(newLocales)

        if (lang == "auto") {
            sysLocale?.also(Locale::setDefault)
        } else {
            val selectedLocale = Locale.forLanguageTag(lang)
            Locale.setDefault(selectedLocale)

            // Update the app context resources with the selected locale; the system Resources are
            // left alone, so sysLocale keeps giving the device locale for "auto"
            val config = Configuration(context.resources.configuration)
            config.setLocale(selectedLocale)
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }

        // Notify listeners a little later, once the new locale has been applied
        job = CoroutineScope(Dispatchers.IO).launch {
            // If registerConfigurationChanged runs sooner, it cancels this job, so listeners are
            // not notified twice.
            delay(1_000)
            registerConfigurationChanged()
        }
    }

    /**
     * "auto" | lang code.
     * May differ from [langApplied].
     */
    override val langSelected: String
        get() = AppCompatDelegate.getApplicationLocales()[0]?.language ?: "auto"

    /**
     * Active app language, that can be used in application resources.
     */
    override val langApplied: String
        get() = AppCompatDelegate.getApplicationLocales()[0]?.language ?: Locale.getDefault().language

    /**
     * Language of the primary system locale, or null if it is unknown
     */
    override val langSystemPrimary: String?
        get() = sysLocale?.language

    /** Recreate locales and emit value to configurationChangeFlow */
    override fun registerConfigurationChanged(newConfig: Configuration?) {
        // Cancels the delayed call from applyAppLang so this emit is not repeated a second later.
        job?.cancel()
        updateMetricSystem()
        updateFirstDayOfWeek()

        // Only the "auto" title depends on the app locale; the other titles name each language in
        // itself.
        langTitles[0] = context.getString(R.string.prefGeneral_language_action)

        configurationChangeFlow.tryEmit(Unit)
    }

    override fun registerUnitSystemChanged(newValue: String?) {
        updateMetricSystem(newValue)
    }

    override fun registerFirstDayOfWeekChanged(newValue: String?) {
        updateFirstDayOfWeek(newValue)
    }

    /**
     * @param newValue -- new preference value, read from preferences if null
     */
    private fun updateMetricSystem(newValue: String? = null) {
        // With newValue null, the stored preference is read, defaulting to "auto".
        val unitSystem = newValue ?: prefProvider.getString("unitSystem", "auto")

        metricSystem = if (unitSystem == "auto") {
            // A null system locale has a null country, which is not "us", so the result is metric.
            !sysLocale?.country.equals("us", ignoreCase = true)
        } else
            unitSystem == "metric"
    }

    /**
     * @param newValue -- new preference value, read from preferences if null
     */
    private fun updateFirstDayOfWeek(newValue: String? = null) {
        val firstDayOfWeek = newValue ?: prefProvider.getString("firstDayOfWeek", "auto")

        firstDayOfWeekIsMonday = if (firstDayOfWeek == "auto") {
            val locale = sysLocale
            // Without a system locale, Monday is assumed.
            locale == null
            || Calendar.getInstance(locale).firstDayOfWeek != Calendar.SUNDAY
        } else
            firstDayOfWeek != "sunday"
    }

    /**
     * Fill <code>langValues</code> and <code>langTitles</code> with data from the locales config XML
     */
    private fun updateLangValuesAndTitles() {
        langValues.add("auto")
        langTitles.add(context.getString(R.string.prefGeneral_language_action))

        val res = context.resources
        val localeList = res.getLocaleListFromXml()
        for (i in 0 until localeList.size()) {
            val locale = localeList[i]
            if (locale != null) {
                langValues.add(locale.language)

                // uppercase first letter
                var originString = locale.getDisplayLanguage(locale) // like "Русский"
                var resultString = originString
                if (originString.isNotEmpty()) {
                    // For example, "français" becomes "Français"; an empty name is added
                    // unchanged.
                    resultString = "${originString.substring(0, 1).uppercase()}"
                    resultString += originString.substring(1)
                }
                langTitles.add(resultString)
            }
        }
    }

    override fun toHumanDate(timeMs: Long): String {
        return timeMs.toHumanDate(context)
    }

    override fun toHumanDate3(timeMs: Long): String {
        return timeMs.toHumanDate3(context)
    }

    override fun toHumanDateTime2(timeMs: Long): String {
        return timeMs.toHumanDateTime2(context)
    }

    override fun toHumanDateTime(timeMs: Long): String {
        return timeMs.toHumanDateTime(context)
    }
}
