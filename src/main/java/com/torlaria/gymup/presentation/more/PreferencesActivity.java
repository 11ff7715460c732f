/*
 * Hosts either MoreFragment, when no screen name extra is given, or the settings fragment chosen
 * by that name, and sets the title and home button to match. A nested preference screen opened
 * from a fragment starts a new instance of this activity with that screen's key, so each subscreen
 * has its own activity on the back stack. After recreation, the fragment already in the frame
 * layout is reused instead of a new one being added.
 */
package com.torlaria.gymup.presentation.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.main.presentation.more.more.MoreFragment;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class PreferencesActivity extends My3Activity implements
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private static final String EXTRA_PREF_SCREEN_NAME =
            "pref_screen_name";// screen to show; without it MoreFragment is shown

    /**
     * These root keys name preference subtrees; getRightPrefFragment and getRightTitle map each
     * one to a fragment and a title.
     */
    public static final String ROOT_KEY_GENERAL = "pref_general";
    public static final String ROOT_KEY_TRAINING = "pref_training";
    public static final String ROOT_KEY_TIMER = "pref_timer";
    public static final String ROOT_KEY_ADDITIONAL = "pref_additional";
    public static final String ROOT_KEY_BACKUP = "pref_backup";
    public static final String ROOT_KEY_EXPORT = "pref_export";

    /**
     * Passing null for prefScreenName opens the More screen with the navigation drawer.
     */
    public static Intent getStartIntent(Context context, String prefScreenName) {
        Intent intent = new Intent(context, PreferencesActivity.class);
        intent.putExtra(EXTRA_PREF_SCREEN_NAME, prefScreenName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String prefScreenName = getIntent().getStringExtra(EXTRA_PREF_SCREEN_NAME);

        Fragment fragment = null;
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment, so a second
            // one is not added on top of it.
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }

        if (fragment == null) {
            if (prefScreenName != null) {
                // Each of the six root keys maps to its own fragment class, which receives the key
                // as its preference root.
                fragment = getRightPrefFragment(prefScreenName);
            } else { // show MoreFragment
                fragment = new MoreFragment();
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(frameLayout.getId(), fragment)
                    .commit();
        }
        // A subscreen shows a back arrow; the More screen shows navigation and marks its drawer
        // item as checked.
        if (prefScreenName != null) {
            setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        } else {
            setHomeButtonMode(HOME_BUTTON_MODE_NAVIGATION);
            setCheckedMenuItemById(R.id.nav_more);
        }
        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        String rightTitle = getRightTitle(prefScreenName);
        setTitles(rightTitle);
    }

    /**
     * A null or unknown key falls back to the general settings title; for example, "pref_timer"
     * gives the rest timer title.
     */
    private String getRightTitle(@Nullable String prefScreenName) {
        if (prefScreenName == null) return getString(R.string.pref_settings_title);

        switch (prefScreenName) {
            case ROOT_KEY_GENERAL:
                return getString(R.string.prefGeneral_general_action);
            case ROOT_KEY_TRAINING:
                return getString(R.string.prefWorkout_workout_title);
            case ROOT_KEY_TIMER:
                return getString(R.string.prefTimer_restTimer_title);
            case ROOT_KEY_ADDITIONAL:
                return getString(R.string.prefCorrections_corrections_action);
            case ROOT_KEY_BACKUP:
                return getString(R.string.prefBackup_backup_action);
            case ROOT_KEY_EXPORT:
                return getString(R.string.prefExport_export_title);
            default:
                return getString(R.string.pref_settings_title);
        }
    }

    @Nullable
    private Fragment getRightPrefFragment(@NonNull String prefScreenName) {
        Fragment fragment = null;

        switch (prefScreenName) {
            case ROOT_KEY_GENERAL:
                fragment = PreferencesGeneralFragment.newInstance(prefScreenName);
                break;
            case ROOT_KEY_TRAINING:
                fragment = PreferencesWorkoutFragment.newInstance(prefScreenName);
                break;
            case ROOT_KEY_TIMER:
                fragment = PreferencesTimerFragment.newInstance(prefScreenName);
                break;
            case ROOT_KEY_ADDITIONAL:
                fragment = PreferencesCorrectionsFragment.newInstance(prefScreenName);
                break;
            case ROOT_KEY_BACKUP:
                fragment = PreferencesBackupFragment.newInstance(prefScreenName);
                break;
            case ROOT_KEY_EXPORT:
                fragment = PreferencesExportFragment.newInstance(prefScreenName);
                break;
        }

        return fragment;
    }

    /**
     * Returning true tells the preference library that navigation is handled here, so it does not
     * swap the screen in place.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller,
                                           PreferenceScreen preferenceScreen) {
        Intent intent = new Intent(this, PreferencesActivity.class);
        // The nested screen's key becomes the new activity's extra, and from it that activity
        // picks the fragment and the title.
        intent.putExtra(EXTRA_PREF_SCREEN_NAME, preferenceScreen.getKey());
        startActivity(intent);
        return true;
    }
}
