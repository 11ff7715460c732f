/*
 * Shows the program filter screen, hosting a single ProgramsFilterFragment under a "filter"
 * toolbar title.
 */
package com.torlaria.gymup.main.handbooks.program;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class ThProgramsFilterActivity extends BaseActivity {
	private final static String TAG = "gymup-" + ThProgramsFilterActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager has already restored the fragment, so a new one is
		// created only when the container holds none.
		Fragment fragment = savedInstanceState != null ?
				getSupportFragmentManager().findFragmentById(fragmentContainer.getId()) : null;
		if (fragment == null) {
			fragment = ProgramsFilterFragment.newInstance();
			FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
			fragmentManager.b(fragmentContainer.getId(), fragment);
			fragmentManager.a();
		}
		setFragment(fragment);

		setBackMode(3);
		setNavMode(2);
		setToolbarTitle(getString(R.string.filter));
	}
}
