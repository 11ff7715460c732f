/*
 * Base class for settings fragments. It inflates the shared preference XML at the given root key
 * and offers helpers that attach listeners by key, skipping keys that are not on the current
 * screen. If inflation throws, all stored preferences are cleared and the activity closes after a
 * toast.
 */
package com.torlaria.gymup.presentation.more;

import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

public abstract class PreferencesBaseFragment extends PreferenceFragmentCompat {
    protected final GymupApp mApp;
    protected My3Activity mAct;

    public static final String ROOT_KEY_GENERAL = "pref_general";
    public static final String ROOT_KEY_TRAINING = "pref_training";
    public static final String ROOT_KEY_TIMER = "pref_timer";
    public static final String ROOT_KEY_ADDITIONAL = "pref_additional";
    public static final String ROOT_KEY_BACKUP = "pref_backup";
    public static final String ROOT_KEY_EXPORT = "pref_export";

    public PreferencesBaseFragment() {
        // The application instance is fetched at construction, before the fragment is attached to
        // an activity.
        mApp = GymupApp.get();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The host activity must be a My3Activity, or this cast throws.
        mAct = (My3Activity) getActivity();
        try {
            // rootKey selects a subtree of R.xml.pref; a null key inflates the whole hierarchy.
            setPreferencesFromResource(R.xml.pref, rootKey);
        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(mAct,
                    R.string.pref_resetAllSettings_error, Toast.LENGTH_LONG).show();
            // Clearing every stored setting lets the screen start from default values the next
            // time it is opened.
            PrefManager.get().clearAll();
            mAct.finish();
        }
    }

    protected void setChangeListener(String preferenceKey,
                                     Preference.OnPreferenceChangeListener listener) {
        Preference pref = findPreference(preferenceKey);
        // findPreference returns null when the key is outside the inflated subtree, so subclasses
        // can bind keys from any screen.
        if (pref != null) {
            pref.setOnPreferenceChangeListener(listener);
        }
    }

    protected void setClickListener(String preferenceKey,
                                    Preference.OnPreferenceClickListener listener) {
        Preference pref = findPreference(preferenceKey);
        // A click listener's return value reports whether the click was handled; the backup
        // fragment's listeners all return true.
        if (pref != null) {
            pref.setOnPreferenceClickListener(listener);
        }
    }
}
