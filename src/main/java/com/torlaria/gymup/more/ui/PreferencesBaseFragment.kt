/*
 * Gives every preference screen the same setup: it inflates R.xml.pref at the requested root, and
 * if inflation throws it logs the error, shows a long toast, clears all preferences through
 * PrefManager and pops this screen. On resume it passes itself to the host activity, and the two
 * helpers attach listeners by preference key.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.base.activity.My3Activity
import timber.log.Timber

/**
 * Base class for all preference fragments. Holds shared code between them.
 */
abstract class PreferencesBaseFragment : PreferenceFragmentCompat() {
    /**
     * Assigned only in onCreatePreferences, so subclasses must call super first, and onResume
     * depends on it having run.
     */
    protected lateinit var act: My3Activity
    protected val app = GymupApp.get()


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        act = activity as My3Activity
        try {
            setPreferencesFromResource(R.xml.pref, rootKey)
        } catch (e: Exception) {
            // broken preferences: reset them all and leave the screen
            Timber.e(e)
            toastLong(act, R.string.pref_resetAllSettings_error)
            PrefManager.get().clearAll()
            findNavController().popBackStack()
        }
    }

    override fun onResume() {
        super.onResume()
        act.manageActivityByFragment(this)
    }

    /**
     * An unknown key does nothing because of the safe call, and passing null removes any listener
     * already set.
     */
    protected fun setChangeListener(prefName: String, listener: Preference.OnPreferenceChangeListener?) {
        findPreference<Preference>(prefName)?.setOnPreferenceChangeListener(listener)
    }

    protected fun setClickListener(prefName: String, listener: Preference.OnPreferenceClickListener?) {
        findPreference<Preference>(prefName)?.setOnPreferenceClickListener(listener)
    }
}
