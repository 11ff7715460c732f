/*
 * Shows app settings, one preference screen per activity instance. With no "pref_screen_name"
 * extra, it shows the top-level MainSettingsFragment and selects the settings nav item. With the
 * extra, it shows a SettingsFragment rooted at that screen key. Opening a nested screen goes
 * through onPreferenceStartScreen, which starts another copy of this activity carrying the key, so
 * each sub-screen gets its own activity and toolbar title.
 */
package com.torlaria.gymup.main.more;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class PreferencesActivity extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
	private final static String TAG = "gymup-" + PreferencesActivity.class.getSimpleName();

	/**
	 * Returning true tells the preference library that this screen change has been handled here.
	 */
	@Override
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
		Intent i = new Intent(this, PreferencesActivity.class);
		i.putExtra("pref_screen_name", pref.r());
		startActivity(i);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String prefScreenName = getIntent().getStringExtra("pref_screen_name");

		Fragment fragment = savedInstanceState != null ?
				getSupportFragmentManager().findFragmentById(fragmentContainer.getId()) : null;

		if (fragment == null) {
			if (prefScreenName != null) {
				fragment = new SettingsFragment();
				Bundle args = new Bundle();
				// ARG_PREFERENCE_ROOT makes the fragment show only the sub-screen with this key.
				args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, prefScreenName);
				fragment.setArguments(args);
			} else {
				fragment = new MainSettingsFragment();
			}
			FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
			fragmentManager.replace(fragmentContainer.getId(), fragment);
			fragmentManager.commit();
		}
		if (prefScreenName != null) {
			setNavMode(2);
		} else {
			setNavMode(1);
			selectNavItem(R.id.nav_settings);
		}
		setFragment(fragment);

		setBackMode(3);

		// A key outside the six cases keeps the generic R.string.settings title, as does the
		// top-level screen.
		int titleRes = R.string.settings;
		if (prefScreenName != null) {
			switch (prefScreenName) {
				case "pref_general":
					titleRes = R.string.pref_common;
					break;
				case "pref_training":
					titleRes = R.string.training;
					break;
				case "pref_restTimer":
					titleRes = R.string.prefTimer_restTimer_title;
					break;
				case "pref_export":
					titleRes = R.string.prefExport_export_title;
					break;
				case "pref_backup":
					titleRes = R.string.prefBackup_backup_title;
					break;
				case "pref_additional":
					titleRes = R.string.prefAdditional_additional_title;
					break;
			}
		}
		setToolbarTitle(getString(titleRes));
	}
}
