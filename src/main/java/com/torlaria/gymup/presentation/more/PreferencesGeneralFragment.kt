/*
 * Builds the general settings screen, where each listener responds to one preference key by
 * updating the locale, the theme or app state, and returns true so the new value is kept.
 * Language, theme and allowed palette changes call recreate on the activity so the new look takes
 * effect at once. The Google Drive and Google Fit rows are bound by updateAllAccountsViews when
 * the screen is created, and again from each connect or disconnect callback, so their title,
 * summary and click action follow the current permission.
 */
package com.torlaria.gymup.presentation.more

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.appcore.BuildConfig
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.LocaleManager
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager.ApiListener
import com.torlaria.gymup.presentation.ThemeManager
import com.torlaria.gymup.presentation.base.activity.My2Activity

class PreferencesGeneralFragment : PreferencesBaseFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // On the freeRu flavor the language list is replaced by four fixed choices with matching
        // values. If the language preference is absent, the method returns here and none of the
        // listeners below is attached.
        if (BuildConfig.FLAVOR == "freeRu") {
            findPreference<ListPreference>("language")?.let { pref ->
                pref.entries = arrayOf(
                    getString(R.string.prefGeneral_language_action), "English",
                    "Русский", "Українська"
                )
                pref.entryValues = arrayOf("auto", "en", "ru", "uk")
            } ?: return
        }

        // listeners handling
        setChangeListener("language") { _, newV ->
            LocaleManager.getInstance().updateLangByPref(newV.toString())
            // Recreating the activity applies the locale just set through LocaleManager to this
            // screen.
            mAct.recreate()
            true
        }
        setChangeListener("appTheme") { _, _ ->
            ThemeManager.resetAppTheme()
            mAct.recreate()
            true
        }

        // The unit system is passed to LocaleManager without recreating the activity.
        setChangeListener("unitSystem") { _, newV ->
            LocaleManager.getInstance().updateUnitSystemByPref(newV.toString())
            true
        }

        setChangeListener("palette") { _, newV ->
            if (isPaletteLocked(newV.toString())) {  // if locked
                mAct.onLimitationDetails("startBuyAct_choosePrefPalette")
                true
            } else {
                ThemeManager.resetAppTheme()
                mAct.recreate()
                true
            }
        }


        // Each of these three screen flags only stamps mApp.activityAttrChangedTime with the
        // current time. The flag itself is stored because the listener returns true.
        setChangeListener("dontDisableScreen") { _, _ ->
            mApp.activityAttrChangedTime = System.currentTimeMillis()
            true
        }
        setChangeListener("dontBlockScreen") { _, _ ->
            mApp.activityAttrChangedTime = System.currentTimeMillis()
            true
        }
        setChangeListener("allowAutoOrientation") { _, _ ->
            mApp.activityAttrChangedTime = System.currentTimeMillis()
            true
        }

        updateAllAccountsViews()
    }


    /**
     * A palette is locked only without full access, and then only for red, pink or bluegray. For
     * example, "pink" gives true with no full access and false with full access.
     */
    private fun isPaletteLocked(palette: String) = when {
        mApp.isFullAccess() -> false
        listOf("red", "pink", "bluegray").contains(palette) -> true
        else -> false
    }

    private fun updateGoogleFitViews() {
        findPreference<Preference>("btn_googleFit")?.let {
            // The permission is read once, when the row is bound. The click listener below uses
            // this captured value to choose between connect and disconnect.
            val hasFitPermission = GoogleApiManager.get().hasFitPermission()
            if (hasFitPermission) {
                it.setTitle(R.string.pref_disconnectGoogleFit_action)
                it.summary = GoogleApiManager.get().getEmail()
            } else {
                it.setTitle(R.string.pref_connectGoogleFit_action)
                it.summary = null
            }

            it.setOnPreferenceClickListener {
                // When the call completes, with or without success, both account rows are rebound
                // to match the new permission. A failure also shows an error toast, which is
                // skipped if the fragment has no context.
                val googleApiListener = ApiListener { success ->
                    updateAllAccountsViews()
                    if (!success) {
                        context?.toast(R.string.error_error2)
                    }
                }
                if (hasFitPermission) {
                    GoogleApiManager.get().fitDisconnect(googleApiListener)
                } else {
                    // The cast throws ClassCastException if the host activity is not a
                    // My2Activity.
                    GoogleApiManager.get().fitConnect(mAct as My2Activity, googleApiListener)
                }
                true
            }
        }
    }

    private fun updateGoogleDriveViews() {
        findPreference<Preference>("btn_googleDrive")?.let {
            val hasDrivePermission = GoogleApiManager.get().hasDrivePermission()
            if (hasDrivePermission) {
                it.setTitle(R.string.pref_disconnectGoogleDrive_action)
                it.summary = GoogleApiManager.get().getEmail()
            } else {
                it.setTitle(R.string.pref_connectGoogleDrive_action)
                it.summary = null
            }

            it.setOnPreferenceClickListener {
                val googleApiListener = ApiListener { success ->
                    updateAllAccountsViews()
                    if (!success) {
                        // Unlike the Fit row, this failure toast is shown through mApp rather than
                        // the fragment context.
                        mApp.toast(R.string.error_error2)
                    }
                }
                if (hasDrivePermission) {
                    GoogleApiManager.get().driveDisconnect(googleApiListener)
                } else {
                    GoogleApiManager.get().driveConnect(mAct as My2Activity, googleApiListener)
                }
                true
            }
        }
    }

    /**
     * Drive is bound before Fit. Each call also replaces that row's click listener.
     */
    private fun updateAllAccountsViews() {
        updateGoogleDriveViews()
        updateGoogleFitViews()
    }

    companion object
{
    @JvmStatic
    fun newInstance(rootKey: String): PreferencesGeneralFragment {
        val frag = PreferencesGeneralFragment()
        // The root key goes into the fragment arguments, which Android keeps when it recreates the
        // fragment.
        frag.arguments = bundleOf(ARG_PREFERENCE_ROOT to rootKey)
        return frag
    }
}
}
