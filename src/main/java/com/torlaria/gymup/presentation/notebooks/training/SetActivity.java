/*
 * Hosts SetFragment either to add a set to a workout exercise, optionally based on a pattern set,
 * or to edit an existing set. Which case applies depends on the getIntent overload that built the
 * launching intent. onCreate loads the set and the exercise to check that they exist and to title
 * the toolbar, then creates or recovers the fragment. It registers a listener so that an add, edit
 * or delete returns the set id to the caller under a separate key and closes the activity.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

public class SetActivity extends My3Activity {
	private static final String EXTRA_EXERCISE_ID = "exerciseId";
	private static final String EXTRA_SET_ID = "setId";
	private static final String EXTRA_PATTERN_SET_ID = "patternSetId";
	private static final String EXTRA_WEIGHT_UNIT = "weightUnit";
	private static final String EXTRA_DISTANCE_UNIT = "distanceUnit";
	// extras for result
	public static final String ADDED_SET_ID = "added_set_id";
	public static final String EDITED_SET_ID = "edited_set_id";
	public static final String DELETED_SET_ID = "deleted_set_id";


	public static Intent getIntent(Context context, long exerciseId, long patternSetId,
			int weightUnit, int distanceUnit) {
		Intent intent = new Intent(context, SetActivity.class);
		intent.putExtra(EXTRA_EXERCISE_ID, exerciseId);
		intent.putExtra(EXTRA_PATTERN_SET_ID, patternSetId);
		intent.putExtra(EXTRA_WEIGHT_UNIT, weightUnit);
		intent.putExtra(EXTRA_DISTANCE_UNIT, distanceUnit);
		return intent;
	}

	public static Intent getIntent(Context context, long setId, int weightUnit, int distanceUnit) {
		Intent intent = new Intent(context, SetActivity.class);
		intent.putExtra(EXTRA_SET_ID, setId);
		intent.putExtra(EXTRA_WEIGHT_UNIT, weightUnit);
		intent.putExtra(EXTRA_DISTANCE_UNIT, distanceUnit);
		return intent;
	}

	private Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing id defaults to -1, and the loading below skips any id of -1. When no units are
		// passed, the weight unit defaults to 1 and the distance unit to 13.
		long exerciseId = getIntent().getLongExtra(EXTRA_EXERCISE_ID, -1L);
		long setId = getIntent().getLongExtra(EXTRA_SET_ID, -1L);
		long patternSetId = getIntent().getLongExtra(EXTRA_PATTERN_SET_ID, -1L);
		int weightUnit = getIntent().getIntExtra(EXTRA_WEIGHT_UNIT, 1);
		int distanceUnit = getIntent().getIntExtra(EXTRA_DISTANCE_UNIT, 13);

		Set set = null;
		WExercise wExercise = null;
		try {
			if (setId != -1) {
				set = new Set(setId);
			}
			if (exerciseId != -1) {
				wExercise = new WExercise(exerciseId);
			}
		} catch (NoEntityException e) {
			Timber.e(e);
			handleNoEntityException();
			return;
		}

		// fragment
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
		}
		if (fragment == null) {
			fragment = SetFragment.newInstance(exerciseId, setId, patternSetId, weightUnit, distanceUnit);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(frameLayout.getId(), fragment);
			ft.commit();
		}
		// let activity can react on editing (add, edit, delete)
		((SetFragment) fragment).setSetListener(new SetFragment.SetListener() {
			@Override
			public void onSetAdded(Set set) {
				Intent intent = new Intent();
				intent.putExtra(ADDED_SET_ID, set._id);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onSetEdited(Set set) {
				Intent intent = new Intent();
				intent.putExtra(EDITED_SET_ID, set._id);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onSetDeleted(Set set) {
				Intent intent = new Intent();
				intent.putExtra(DELETED_SET_ID, set._id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// let activity can react on fragment
		manageActivityByFragment(fragment);

		// configure main elements
		setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
		setHomeButtonMode(HOME_BUTTON_MODE_BACK);

		String exerciseName = "";
		// In edit mode the subtitle comes from the exercise that owns the set. Otherwise it comes
		// from the exercise id, and the subtitle stays empty when neither id was given.
		if (set != null) {
			exerciseName = set.getOwner().getThExercise().getBestName();
		} else {
			if (wExercise != null) {
				exerciseName = wExercise.getThExercise().getBestName();
			}
		}
		setTitles(getString(R.string.set_toolbar_title), exerciseName);
	}
}
