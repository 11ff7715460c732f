/*
 * Lists the equipment configurations for one workout exercise, whose id arrives in "wexercise_id",
 * inside EquipCfgListFragment, reusing the fragment restored after recreation. The subtitle is the
 * name of the exercise behind that workout exercise.
 */
package com.torlaria.gymup.main.notebooks.training.equipcfg;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.notebooks.training.Exercise;
import com.torlaria.gymup.main.notebooks.ExerciseHolder;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Список программ использования инвентаря для упражнения
 */
public class EquipCfgsActivity extends BaseActivity {
	private static final String TAG = "gymup-" + EquipCfgsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long wexerciseId = getIntent().getLongExtra("wexercise_id", -1);
		// The list fragment gets exercise.id from the loaded object rather than the raw extra.
		ExerciseHolder exercise = new Exercise(wexerciseId);

		Fragment fragment = null;
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}

		if (fragment == null) {
			fragment = EquipCfgListFragment.newInstance(exercise.id);
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.b(fragmentContainer.getId(), fragment);
			fTrans.a();
		}

		setFragment(fragment);
		setDisplayMode(3);
		setBackMode(2);
		// The name comes through getExercise(), so the subtitle shows the underlying exercise's
		// name.
		setTitles(getString(R.string.equipment), exercise.getExercise().name);
	}
}
