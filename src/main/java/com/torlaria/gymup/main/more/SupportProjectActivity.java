/*
 * Shows the support-the-project screen, hosting a single SupportProjectFragment under its own
 * toolbar title.
 */
package com.torlaria.gymup.main.more;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class SupportProjectActivity extends BaseActivity {
	private final static String TAG = "gymup-" + SupportProjectActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the restored fragment is reused, so a new one is created only when the
		// container holds none.
		Fragment fragment = savedInstanceState != null ?
				getSupportFragmentManager().findFragmentById(fragmentContainer.getId()) : null;
		if (fragment == null) {
			fragment = SupportProjectFragment.newInstance();
			FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
			fragmentManager.b(fragmentContainer.getId(), fragment);
			fragmentManager.a();
		}
		setFragment(fragment);

		setBackMode(3);
		setNavMode(2);
		setToolbarTitle(getString(R.string.more_supportProject_action));
	}
}
