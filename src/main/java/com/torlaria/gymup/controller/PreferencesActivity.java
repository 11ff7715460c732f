/*
 * Shows a PreferencesFragment inside the base activity's fragment container and opens nested
 * screens as new copies of itself. onCreate reads the "pref_screen_name" and "about_root" extras
 * to pick the root handed to the fragment and the navigation mode and drawer item. a(...) starts
 * another PreferencesActivity carrying the requested screen's name, so each nested level is its
 * own activity and enters the preferenceRoot branch of onCreate.
 */
package com.torlaria.gymup.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.y;
import android.support.v7.preference.PreferenceScreen;

import com.torlaria.gymup.R;

/*
    Activity контейнер с fragment для отображения preferences.
 */
public class PreferencesActivity extends BaseActivity implements
        android.support.v7.preference.e.d {
    private static final String TAG = "gymup-" + PreferencesActivity.class.getSimpleName();

    private m fragment;


    @Override
    public boolean a(android.support.v7.preference.e preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        // Starts a new copy of this activity instead of swapping fragments here, passing the value
        // of preferenceScreen.B() as "pref_screen_name"; returns true in every case.
        Intent intent = new Intent(this, PreferencesActivity.class);
        intent.putExtra("pref_screen_name", preferenceScreen.B());
        startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String preferenceRoot = getIntent().getStringExtra("pref_screen_name");
        boolean isAboutRoot = getIntent().getBooleanExtra("about_root", false);

        fragment = null;
        // On restore, the fragment already held for the container id is reused. The navigation
        // mode and nav item are set below in both cases.
        if (savedInstanceState != null) {
            fragment = e().a(fragmentContainer.getId());
        }
        if (fragment == null) {
            fragment = new PreferencesFragment();
            Bundle args = new Bundle();
            // A named screen takes precedence: if both extras are set, only pref_screen_name is
            // used, both here and in the navigation choice below.
            if (preferenceRoot != null) {
                args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceRoot);
                fragment.g(args); // send args to fragment
            } else if (isAboutRoot){
                args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", "pref_about");
                fragment.g(args); // send args to fragment
            }
            // When neither extra is set, args is never attached, so the fragment gets no
            // arguments.
            y fragmentTransaction = e().a();
            fragmentTransaction.b(fragmentContainer.getId(), fragment);
            fragmentTransaction.b();
        }
        // Nested screens use navigation mode 2; top-level settings and about use mode 1 with their
        // drawer item selected.
        if (preferenceRoot != null) {
            setNavigationMode(2);
        } else if (isAboutRoot){
            setNavigationMode(1);
            selectNavItem(R.id.nav_about);
        } else {
            setNavigationMode(1);
            selectNavItem(R.id.nav_settings);
        }
        setCurrentFragment(fragment);
        setLayoutMode(3);
    }
}
