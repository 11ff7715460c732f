/*
 * Supplies the app's language, unit-system and first-day-of-week settings and keeps them in step
 * with configuration changes. Construction reads the preferences and system locale once and builds
 * the parallel langValues and langTitles lists from the XML locale list. applyAppLang sets the
 * per-app locale through AppCompatDelegate and, a second later, runs registerConfigurationChanged,
 * which real configuration changes also call. That method drops the cached resources in ResRepo,
 * recomputes the derived flags, relocalizes the "auto" title and emits on the shared flow that
 * listeners collect. Date formatting goes to helpers that need the context.
 */
package com.torlaria.gymup.common.data.repository

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.getLocaleListFromXml
import com.torlaria.gymup.pref.domain.PrefRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale

class LocaleRepoImpl(
    private val context: Context, // need to use toHuman-methods
    private val resRepo: ResRepo,
    private val prefRepo: PrefRepo
) : LocaleRepo {
    /**
     * Flow for listening configuration changes.
     */
    private val configurationChangeFlow = MutableSharedFlow<Unit>(
        replay = 0, // we can miss the first event
        extraBufferCapacity = 10, // to prevent emitter waiting
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Holds the pending delayed notification from applyAppLang, so that
     * registerConfigurationChanged can cancel it when it runs first.
     */
    private var job: Job? = null

    override var metricSystem: Boolean = true // pound is default for US
    override var firstDayOfWeekIsMonday: Boolean = true // sunday is default for US

    override var langValues: MutableList<String> = mutableListOf()
    override var langTitles: MutableList<String> = mutableListOf()

    /**
     * Applied languages whose users are treated as reading Russian or Ukrainian content;
     * isUserUnderstandsLang checks them.
     */
    private val russianFriendlyLanguages = hashSetOf("az", "hy", "kk", "ru", "uk")
    private val ukrainianFriendlyLanguages = hashSetOf("ru", "uk")

    init {
        updateMetricSystem()
        updateFirstDayOfWeek()
        updateLangValuesAndTitles()
    }

    override fun listenConfigurationChange(): SharedFlow<Unit> {
        return configurationChangeFlow.asSharedFlow()
    }

    /**
     * For example, with "kk" applied, asking for "ru" gives true, but asking for "uk" gives false.
     */
    override fun isUserUnderstandsLang(lang: String): Boolean {
        val appliedLang = getLangApplied()
        return appliedLang == lang ||
                (lang == "ru" && appliedLang in russianFriendlyLanguages) ||
                (lang == "uk" && appliedLang in ukrainianFriendlyLanguages)
    }

    override fun applyAppLang(lang: String) {
        val appLocale: LocaleListCompat = if (lang == "auto") {
            LocaleListCompat.getEmptyLocaleList() // will apply system default locale
        } else {
            LocaleListCompat.forLanguageTags(lang)
        }
        AppCompatDelegate.setApplicationLocales(appLocale)

        // Notify listeners a second after the new locales were set
        job = CoroutineScope(Dispatchers.IO).launch {
            delay(1000)
            registerConfigurationChanged(null)
        }
    }

    override fun getLangSelected(): String {
        // An empty application locale list means the user chose "auto", so this reports "auto"
        // rather than the system language, unlike getLangApplied.
        return AppCompatDelegate.getApplicationLocales().get(0)?.language ?: "auto"
    }

    override fun getLangApplied(): String {
        return AppCompatDelegate.getApplicationLocales().get(0)?.language ?: Locale.getDefault().language
    }

    override fun getLangSystemPrimary(): String? {
        return getSysLocale()?.language
    }

    override fun registerConfigurationChanged(newConfig: Configuration?) {
        job?.cancel()
        resRepo.resetRes()
        updateMetricSystem()
        updateFirstDayOfWeek()
        // Index 0 is always the "auto" entry added first in updateLangValuesAndTitles, so only its
        // title depends on the current language; the other titles are written in their own
        // language.
        langTitles[0] = resRepo.getRes().getString(R.string.prefGeneral_language_action)
        configurationChangeFlow.tryEmit(Unit)
    }

    override fun registerUnitSystemChanged(newValue: String?) {
        updateMetricSystem(newValue)
    }

    override fun registerFirstDayOfWeekChanged(newValue: String?) {
        updateFirstDayOfWeek(newValue)
    }

    private fun updateMetricSystem(prefUnitSystem: String? = null) {
        val value = prefUnitSystem ?: prefRepo.getString("unitSystem", "auto")
        metricSystem =  when {
            // Only a US system country turns off metric; a missing system locale leaves the
            // country null, the comparison fails, and metric stays on.
            value == "auto" -> !getSysLocale()?.country.equals("US", ignoreCase = true)
            else -> value == "metric"
        }
    }

    private fun updateFirstDayOfWeek(prefFirstDayOfWeek: String? = null) {
        val value = prefFirstDayOfWeek ?: prefRepo.getString("firstDayOfWeek", "auto")
        firstDayOfWeekIsMonday =  when {
            // Any locale whose calendar starts on a day other than Sunday, Saturday included,
            // counts as Monday-first. An explicit preference is Monday-first unless it is
            // "sunday".
            value == "auto" -> getSysLocale()?.let {
                val calendar: Calendar = Calendar.getInstance(it)
                val firstDayOfWeek: Int = calendar.firstDayOfWeek
                firstDayOfWeek != Calendar.SUNDAY
            } ?: true
            else -> value != "sunday"
        }
    }

    /**
     * Fills langValues and langTitles in parallel, so both share an index for each language. It
     * appends without clearing, so it must run only once, from init.
     */
    private fun updateLangValuesAndTitles() {
        langValues.add("auto")
        langTitles.add(resRepo.getRes().getString(R.string.prefGeneral_language_action))

        val localeList = getLocaleListFromXml(resRepo.getRes())
        for (i in 0 until localeList.size()) {
            localeList[i]?.let {
                langValues.add(it.language)
                langTitles.add(
                    it.getDisplayLanguage(it) // display language in language itself
                        .replaceFirstChar { char -> char.uppercase(Locale.ROOT) }
                )
            }
        }
    }

    private fun getSysLocale(): Locale? {
        // Reads the device configuration rather than the app's, so per-app locale overrides do not
        // affect unit or week defaults.
        return ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
    }

    override fun toHumanDate(timeMs: Long): String {
        return com.torlaria.app_wear.utils.toHumanDate(timeMs, context)
    }

    override fun toHumanDate3(timeMs: Long): String {
        return com.torlaria.app_wear.utils.toHumanDate3(timeMs, context)
    }

    override fun toHumanDateTime2(timeMs: Long): String {
        return com.torlaria.app_wear.utils.toHumanDateTime2(timeMs, context)
    }
}
