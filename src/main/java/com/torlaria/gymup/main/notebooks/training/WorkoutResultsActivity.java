/*
 * Shows the results of a finished workout whose id arrives in "training_id", reusing the restored
 * WorkoutResultsFragment after recreation or adding a new one otherwise.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class WorkoutResultsActivity extends BaseActivity {
	private static final String TAG = "gymup-" + WorkoutResultsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WorkoutActivity sets this key when a workout is finished; -1 when the extra is absent.
		long workoutId = getIntent().getLongExtra("training_id", -1);

		Fragment fragment = null;
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}
		if (fragment == null) {
			fragment = WorkoutResultsFragment.newInstance(workoutId);
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.b(fragmentContainer.getId(), fragment);
			fTrans.a();
		}

		setFragment(fragment);
		setDisplayMode(3);
		setBackMode(2);
		setTitles(getString(R.string.training_results_title));
	}
}
