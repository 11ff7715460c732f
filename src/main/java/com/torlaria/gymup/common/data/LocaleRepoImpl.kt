/*
 * Keeps the app's locale-dependent settings: whether to use metric units, whether weeks start on
 * Monday, and the language list shown in preferences. It also applies a chosen app language
 * through AppCompat per-app locales. The constructor computes all three settings from stored
 * preferences and the system locale. A language change sets the application locales and schedules
 * a delayed registerConfigurationChanged, which drops cached resources and the localized caches in
 * the exercise and program repositories, then recomputes the derived settings. Unit and first-day
 * preference changes arrive through the two register methods.
 */
package com.torlaria.gymup.common.data

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.torlaria.app_wear.utils.DateUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.getLocaleListFromXml
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocaleRepoImpl(
    private val context: Context,
    private val resRepo: ResRepo,
    private val prefRepo: PrefRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val programRepo: ProgramRepo
) : LocaleRepo {
    /**
     * Pending delayed refresh started by applyAppLang; registerConfigurationChanged cancels it, so
     * a configuration change that arrives first is not followed by a second refresh.
     */
    private var job: Job? = null

    /**
     * Languages whose users are treated as able to read Russian in isUserUnderstandsLang.
     */
    private val russianFriendlyLanguages =
        hashSetOf("az", "hy", "kk", "ru", "uk")
    private val ukrainianFriendlyLanguages = hashSetOf("ru", "uk")

    override var metricSystem = true

    /**
     * True if Monday is the first day of week.
     */
    override var firstDayOfWeekIsMonday = true

    /**
     * Parallel lists for the language picker: index 0 is always "auto", and each later index pairs
     * a language code with its display title.
     */
    override var langValues: MutableList<String> = mutableListOf()
    override var langTitles: MutableList<String> = mutableListOf()

    init {
        // initializing important properties
        updateMetricSystem()
        updateFirstDayOfWeek()
        updateLangValuesAndTitles()
    }

    /**
     * Reads the first locale from the system resources, not the app's own locale, so "auto"
     * settings follow the device even when an app language is chosen; returns null when the list
     * is empty.
     */
    private fun getSysLocale(): Locale? {
        val localeList = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
        return localeList[0]
    }

    private fun updateFirstDayOfWeek(newValue: String? = null) {
        val value = newValue ?: prefRepo.getString("firstDayOfWeek", "auto")
        // Example: "auto" with a system locale whose calendar starts on Sunday, such as en_US,
        // gives false, and a missing system locale gives Monday; any explicit value except
        // "sunday" means Monday.
        firstDayOfWeekIsMonday = if (value == "auto") {
            val sysLocale = getSysLocale()
            (sysLocale == null) ||
                    (Calendar.getInstance(sysLocale).firstDayOfWeek != Calendar.SUNDAY)
        } else {
            value != "sunday"
        }
    }

    private fun updateLangValuesAndTitles() {
        langValues.add("auto")
        // Entry 0 is the follow-the-system choice; its title is localized and gets replaced in
        // registerConfigurationChanged after a language switch.
        langTitles.add(resRepo.res.getString(R.string.prefGeneral_language_action))

        val localeList = getLocaleListFromXml(resRepo.res)

        for (i in 0 until localeList.size()) {
            val locale: Locale? = localeList[i] // NOTE here possible localeList[i] == null

            if (locale != null) {
                langValues.add(locale.language) // i.e. "ru"
                // Each language is titled in its own language, so it stays readable whatever
                // language the app shows; the first letter is upper-cased, e.g. "русский" becomes
                // "Русский".
                var displayLanguage = locale.getDisplayLanguage(locale)
                if (displayLanguage.isNotEmpty()) {
                    displayLanguage = (displayLanguage.substring(0, 1)
                        .uppercase(Locale.ROOT)
                            ) + displayLanguage.substring(1)
                }
                langTitles.add(displayLanguage) // i.e. "Русский"
            }
        }
    }

    private fun updateMetricSystem(newValue: String? = null) {
        val value = newValue ?: prefRepo.getString("unitSystem", "auto")
        // With "auto", only a system locale whose country is US in any letter case gives
        // non-metric; a null locale makes the comparison false, so metric is kept. Explicit values
        // other than "metric" mean imperial.
        metricSystem = if (value == "auto") {
            val sysLocale = getSysLocale()
            !sysLocale?.country.equals("us", ignoreCase = true) // in US we use lbs
        } else {
            value == "metric"
        }
    }

    override fun applyAppLang(lang: String) {
        // An empty locale list makes AppCompat follow the system language again.
        val appLocales: LocaleListCompat = if (lang == "auto") {
            LocaleListCompat.getEmptyLocaleList()
        } else {
            LocaleListCompat.forLanguageTags(lang)
        }

        AppCompatDelegate.setApplicationLocales(appLocales)

        // Refreshes in the background after one second; if a configuration change is delivered
        // before then, registerConfigurationChanged cancels this job.
        job = CoroutineScope(Dispatchers.IO).launch {
            // refresh localized data after a short delay
            delay(1000)
            registerConfigurationChanged(null)
        }
    }

    override fun applyLangFromPrefIfFirstTime() {
        // The flag is saved before the language is applied, so this block runs only once for the
        // stored preferences.
        if (!prefRepo.getBoolean("tmp_language_applied_once", false)) {
            prefRepo.save("tmp_language_applied_once", true)

            val prefLanguage = prefRepo.getString("language", "auto") ?: "auto"
            // Skipped when the stored language already matches the applied one, avoiding a
            // needless locale switch.
            if (prefLanguage != getLangApplied()) applyAppLang(prefLanguage)
        }
    }

    override fun getLangApplied(): String {
        // Falls back to the JVM default language when no app locale is set, whereas
        // getLangSelected reports "auto" in that case.
        val currentLocale = AppCompatDelegate.getApplicationLocales()[0]
        return currentLocale?.language ?: Locale.getDefault().language
    }

    override fun getLangSelected(): String {
        val currentLocale = AppCompatDelegate.getApplicationLocales()[0]
        return currentLocale?.language ?: "auto"
    }

    override fun getLangSystemPrimary(): String? {
        return getSysLocale()?.language
    }

    override fun getLocalizedDate(millis: Long): String {
        return DateUtils.getMyDate3(context, millis)
    }

    // Russian and Ukrainian users may understand each other,
    // users of some other languages may understand Russian too
    override fun isUserUnderstandsLang(lang: String): Boolean {
        // Example: an applied "kk" understands "ru" but not "uk"; an applied "ru" understands
        // both.
        val langApplied = getLangApplied()
        return langApplied == lang || (lang == "ru" && russianFriendlyLanguages.contains(
            langApplied
        )) || (lang == "uk" && ukrainianFriendlyLanguages.contains(langApplied))
    }

    /**
     * Re-creates [Resources] and resets cached localized data after a locale change.
     */
    override fun registerConfigurationChanged(newConfig: Configuration?) {
        job?.cancel()

        // Has to run before langTitles[0] is read below, so that the title comes from resources
        // for the new locale.
        resRepo.resetRes() // resources will be recreated in correct way when needed

        // Recomputed because their "auto" values are derived from the locale; explicit preferences
        // are simply read again.
        updateMetricSystem() // we have to re-init after lang was changed
        updateFirstDayOfWeek()

        langTitles[0] = resRepo.res.getString(R.string.prefGeneral_language_action)

        // Without these resets the repositories would keep serving names in the previous language.
        thExerciseRepo.resetCachedStrings()
        thExerciseRepo.resetCachedThExercises()
        programRepo.resetCachedStrings()
        programRepo.resetCachedPrograms()
    }

    override fun registerFirstDayOfWeekChanged(newValue: String?) {
        updateFirstDayOfWeek(newValue)
    }

    override fun registerUnitSystemChanged(newValue: String?) {
        updateMetricSystem(newValue)
    }
}
