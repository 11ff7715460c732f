/*
 * Builds the general settings screen. After the base class sets up the preferences, it adjusts the
 * language list for one build flavor, registers handlers for language, theme, unit system, palette
 * and screen-behaviour changes, and then binds the Google Drive and Google Fit account buttons.
 * Language, theme and unlocked palette changes recreate the activity so they apply at once. The
 * account buttons read their connection state when they are bound, and every connect or disconnect
 * callback rebinds them through updateAllAccountsViews.
 */
package com.torlaria.gymup.more.ui

import a.fu445

import android.os.Bundle

import androidx.preference.ListPreference
import androidx.preference.Preference

import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.BuildConfig
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.ThemeManager
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager
import com.torlaria.gymup.common.ui.base.activity.My2Activity

class PreferencesGeneralFragment : PreferencesBaseFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Only the "freeRu" flavor replaces the choices. Entries and entryValues are matched by
        // index, so the label at position 0 maps to "auto" and "English" maps to "en"; the two
        // arrays must stay the same length.
        if (BuildConfig.FLAVOR == "freeRu") {
            val pLanguage = findPreference<ListPreference>("language") ?: return
            pLanguage.entries = arrayOf(getString(R.string.prefGeneral_language_action), "English", "Русский", "Українська")
            pLanguage.entryValues = arrayOf("auto", "en", "ru", "uk")
        }

        setChangeListener("language", { preference, newValue ->
            LocaleManager.getInstance().updateLangByPref(newValue.toString())
            act.recreate()
            true
        })
        setChangeListener("appTheme", { preference, newValue ->
            ThemeManager.resetAppTheme()
            act.recreate()
            true
        })
        setChangeListener("unitSystem", { preference, newValue ->
            LocaleManager.getInstance().updateUnitSystemByPref(newValue.toString())
            true
        })
        // A locked palette only opens the limitation details. An unlocked one resets the theme and
        // recreates the activity.
        setChangeListener("palette", { preference, newValue ->
            if (isPaletteLocked(newValue.toString())) {
                act.onLimitationDetails("choosePrefPalette")
                true
            } else {
                ThemeManager.resetAppTheme()
                act.recreate() // чтобы применить новую тему
                true
            }
        })
        // These three keys share one body. It records the change time in
        // app.activityAttrChangedTime and recreates nothing here.
        setChangeListener("dontDisableScreen", { preference, newValue ->
            app.activityAttrChangedTime = System.currentTimeMillis()
            true
        })
        setChangeListener("dontBlockScreen", { preference, newValue ->
            app.activityAttrChangedTime = System.currentTimeMillis()
            true
        })
        setChangeListener("allowAutoOrientation", { preference, newValue ->
            app.activityAttrChangedTime = System.currentTimeMillis()
            true
        })

        updateAllAccountsViews()
    }

    // return true if selected palette is locked
    private fun isPaletteLocked(palette: String?): Boolean {
        // When fu445.а() returns true, no palette counts as locked. Otherwise only "red", "pink"
        // and "bluegray" are locked, and a null palette is not.
        return if (fu445.а()) false
        else listOf("red", "pink", "bluegray").contains(palette)
    }

    private fun updateGoogleFitViews() {
        val btnGoogleFit = findPreference<Preference>("btn_googleFit") ?: return
        // connected is captured once at bind time and the click listener uses that snapshot. That
        // is why each callback calls updateAllAccountsViews to re-read the state and rebind the
        // listener.
        val connected = GoogleApiManager.get().hasFitPermission()
        if (connected) {
            btnGoogleFit.setTitle(R.string.pref_disconnectGoogleFit_action)
            btnGoogleFit.summary = GoogleApiManager.get().email
        } else {
            btnGoogleFit.setTitle(R.string.pref_connectGoogleFit_action)
            btnGoogleFit.summary = null
        }

        btnGoogleFit.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val apiListener = GoogleApiManager.ApiListener { success ->
                updateAllAccountsViews()
                if (!success) {
                    // When the fragment is detached, context is null and no toast is shown.
                    context?.toast(R.string.error_error2)
                }
            }
            if (connected) {
                GoogleApiManager.get().fitDisconnect(apiListener)
            } else {
                GoogleApiManager.get().fitConnect(act as My2Activity, apiListener)
            }
            true
        }
    }

    /**
     * Follows the same snapshot-and-rebind pattern as the Fit button but checks Drive permission,
     * and its failure toast goes through app instead of context.
     */
    private fun updateGoogleDriveViews() {
        val btnGoogleDrive = findPreference<Preference>("btn_googleDrive") ?: return
        val connected = GoogleApiManager.get().hasDrivePermission()
        if (connected) {
            btnGoogleDrive.setTitle(R.string.pref_disconnectGoogleDrive_action)
            btnGoogleDrive.summary = GoogleApiManager.get().email
        } else {
            btnGoogleDrive.setTitle(R.string.pref_connectGoogleDrive_action)
            btnGoogleDrive.summary = null
        }

        btnGoogleDrive.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val apiListener = GoogleApiManager.ApiListener { success ->
                updateAllAccountsViews()
                if (!success) {
                    app.toast(R.string.error_error2)
                }
            }
            if (connected) {
                GoogleApiManager.get().driveDisconnect(apiListener)
            } else {
                GoogleApiManager.get().driveConnect(act as My2Activity, apiListener)
            }
            true
        }
    }

    private fun updateAllAccountsViews() {
        // Each update returns early if its preference is missing, so a missing Drive button does
        // not stop the Fit button from updating.
        updateGoogleDriveViews()
        updateGoogleFitViews()
    }
}
