/*
 * Shows a muscle analysis for the exercise ids passed in the "array_thexid" long array.
 * "isShowBackView" defaults to true when absent. Both extras are read on every onCreate, but they
 * reach MuscleAnalyzeFragment only when a new fragment is created. After recreation the restored
 * fragment is reused as it is.
 */
package com.torlaria.gymup.main.notebooks;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class MuscleAnalyzeActivity extends BaseActivity {
	private final static String TAG = "gymup-" + MuscleAnalyzeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long[] thexIds = getIntent().getLongArrayExtra("array_thexid");
		boolean isShowBackView = getIntent().getBooleanExtra("isShowBackView", true);

		Fragment fragment = savedInstanceState != null ?
				getSupportFragmentManager().findFragmentById(fragmentContainer.getId()) : null;
		if (fragment == null) {
			fragment = MuscleAnalyzeFragment.newInstance(thexIds, isShowBackView);
			FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
			fragmentManager.b(fragmentContainer.getId(), fragment);
			fragmentManager.a();
		}
		setFragment(fragment);

		setBackMode(3);
		setNavMode(2);
		setToolbarTitle(getString(R.string.analyzeMuscle));
	}
}
