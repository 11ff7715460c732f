/*
 * Shows the general settings screen built from R.xml.pref_general and reacts to changes of
 * individual keys. Each listener returns true to let the new value be stored or false to keep the
 * old one, and only the palette listener can refuse. Theme and palette changes reset the theme and
 * recreate the activity. Unit system, first day of week and language changes go to LocaleManager.
 * Three screen-behaviour keys only stamp ThemeManager.activityAttrChangedTime.
 */
package com.torlaria.gymup.feature.main.presentation.more.general

import android.os.Bundle
import androidx.preference.ListPreference
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import org.koin.android.ext.android.inject

class PreferencesGeneralFragment : PreferencesBaseFragment() {

  private val themeManager: ThemeManager by inject()
  private val appStatusProvider: AppStatusProvider by inject()
  private val localeManager: LocaleManager by inject()

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    // Passing null as the root loads the whole XML whatever rootKey holds. This must happen before
    // initLangPref, because findPreference finds nothing until the XML is loaded.
    setPrefFromResSafe(R.xml.pref_general, null)

    initLangPref()

    setChangeListener("appTheme") { _, _ ->
      themeManager.resetAppTheme()
      requireActivity().recreate()
      true
    }
    setChangeListener("unitSystem") { _, newValue ->
      localeManager.registerUnitSystemChanged(newValue.toString())
      true
    }
    setChangeListener("firstDayOfWeek") { _, newValue ->
      localeManager.registerFirstDayOfWeekChanged(newValue.toString())
      true
    }
    setChangeListener("palette") { _, newValue ->
      if (isPaletteLocked(newValue.toString())) {
        uiHelper.openPurchaseScreen("choosePrefPalette")
        return@setChangeListener false
      }
      themeManager.resetAppTheme()
      requireActivity().recreate()
      true
    }
    setChangeListener("keyboardAboveContent") { _, _ ->
      requireActivity().recreate()
      true
    }
    setChangeListener("dontDisableScreen") { _, _ ->
      themeManager.activityAttrChangedTime = System.currentTimeMillis()
      true
    }
    setChangeListener("dontBlockScreen") { _, _ ->
      themeManager.activityAttrChangedTime = System.currentTimeMillis()
      true
    }
    setChangeListener("allowAutoOrientation") { _, _ ->
      themeManager.activityAttrChangedTime = System.currentTimeMillis()
      true
    }
  }

  private fun initLangPref() {
    // If the XML has no "language" preference, the method does nothing and no language listener is
    // attached.
    val langPref = findPreference<ListPreference>("language") ?: return

    langPref.setEntries(localeManager.langTitles.toTypedArray())
    langPref.setEntryValues(localeManager.langValues.toTypedArray())

    // For example, if langValues is [en, ru] and langSelected is "de", indexOf gives -1 and index
    // 0, "en", is selected.
    val indexOfLangSelected = langPref.entryValues.indexOf(localeManager.langSelected)
    // если такой язык отсутствует, то по умолчанию выбираем первый
    langPref.setValueIndex(if (indexOfLangSelected != -1) indexOfLangSelected else 0)

    setChangeListener("language") { _, newValue ->
      localeManager.applyAppLang(newValue.toString())
      true
    }
  }

  private fun isPaletteLocked(palette: String): Boolean {
    // Full access unlocks every palette. Otherwise only "red", "pink" and "bluegray" are locked,
    // and any other value, including an unknown one, is allowed.
    if (appStatusProvider.isFullAccess()) return false
    return listOf("red", "pink", "bluegray").contains(palette)
  }
}
