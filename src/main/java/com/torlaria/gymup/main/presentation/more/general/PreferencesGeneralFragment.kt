/*
 * Builds the general settings screen from R.xml.pref_general and attaches a change listener to
 * each preference key, passing the new value to ThemeManager, LocaleRepo or act. The language list
 * is filled from LocaleRepo before its listener is set. Palette changes depend on
 * BillingAggregatorRepo's full-access flag. Theme and unlocked palette changes reset the app theme
 * and then recreate act, so the rebuilt screen picks up the new theme; the three screen-behaviour
 * switches only record a change timestamp.
 */
package com.torlaria.gymup.main.presentation.more.general

import android.os.Bundle
import androidx.preference.ListPreference
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import org.koin.android.ext.android.inject

class PreferencesGeneralFragment : PreferencesBaseFragment() {

    private val themeManager: ThemeManager by inject()
    private val billingAggregatorRepo by inject<BillingAggregatorRepo>()
    private val localeRepo by inject<LocaleRepo>()

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String
    ) {
        // Loaded before initLangPref, whose findPreference lookup needs the preferences from this
        // XML to exist.
        setPrefFromResSafe(R.xml.pref_general, null)

        initLangPref()

        setChangeListener("appTheme") { _, _ ->
            themeManager.resetAppTheme()
            act.recreate()
            true
        }

        setChangeListener("unitSystem") { _, newValue ->
            localeRepo.registerUnitSystemChanged(newValue.toString())
            true
        }

        setChangeListener("firstDayOfWeek") { _, newValue ->
            localeRepo.registerFirstDayOfWeekChanged(newValue.toString())
            true
        }

        setChangeListener("palette") { _, newValue ->
            if (isPaletteLocked(newValue.toString())) {
                act.onLimitationDetails("choosePrefPalette")
                true
            } else {
                themeManager.resetAppTheme()
                act.recreate()
                true
            }
        }

        setChangeListener("keyboardAboveContent") { _, _ ->
            act.recreate()
            true
        }

        // Records the current time through ThemeManager rather than recreating act; the next two
        // keys do the same.
        setChangeListener("dontDisableScreen") { _, _ ->
            themeManager.setActivityAttrChangedTime(System.currentTimeMillis())
            true
        }

        setChangeListener("dontBlockScreen") { _, _ ->
            themeManager.setActivityAttrChangedTime(System.currentTimeMillis())
            true
        }

        setChangeListener("allowAutoOrientation") { _, _ ->
            themeManager.setActivityAttrChangedTime(System.currentTimeMillis())
            true
        }
    }

    private fun initLangPref() {
        // If the screen has no language preference, both the list setup and its change listener
        // are skipped.
        val langPref = findPreference<ListPreference>("language") ?: return
        langPref.entries = localeRepo.langTitles.toTypedArray()
        langPref.entryValues = localeRepo.langValues.toTypedArray()
        val lang = localeRepo.langSelected
        // When the stored language is not among the values, indexOf gives -1 and the first entry
        // is selected instead.
        val index = langPref.entryValues.indexOf(lang)
        langPref.setValueIndex(
            if (index == -1) 0 else index
        )

        setChangeListener("language") { _, newValue ->
            localeRepo.applyAppLang(newValue.toString())
            true
        }
    }

    private fun isPaletteLocked(palette: String): Boolean {
        // Full access unlocks every palette; otherwise only red, pink and bluegray are locked, so
        // "red" returns true and any other value returns false.
        if (billingAggregatorRepo.isFullAccess()) return false
        val paletteLock = listOf("red", "pink", "bluegray")
        return paletteLock.contains(palette)
    }
}
