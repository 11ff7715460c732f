/*
 * Hosts the HistoryFragment for the workout whose id arrives in the "workoutId" extra, and turns
 * the fragment's callbacks into navigation and an activity result. Edits reported by the fragment
 * set dataChanged, and a back press turns that flag into RESULT_OK. Finishing, cloning or opening
 * another workout starts the next screen first and then leaves this one.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/*
Визуальная тренировка.
 */
public class WorkoutActivity extends BaseActivity {
	private static final String TAG = "gymup-" + WorkoutActivity.class.getSimpleName();
	/**
	 * Set only by the change and update callbacks and read only on back press, so leaving without
	 * edits keeps the default result.
	 */
	public boolean dataChanged = false;
	private Workout workout;

	@Override
	public void onBackPressed() {
		// Without this, a back press after edits would not tell the caller that the workout
		// changed.
		if (dataChanged) {
			setResult(RESULT_OK);
		}

		super.onBackPressed();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long workoutId = getIntent().getLongExtra("workoutId", -1);

		workout = new Workout(workoutId);

		HistoryFragment fragment = null;
		// After recreation the restored fragment is reused instead of adding a second one.
		if (savedInstanceState != null) {
			fragment = (HistoryFragment) getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}
		if (fragment == null) {
			fragment = HistoryFragment.newInstance(workoutId);
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.b(fragmentContainer.getId(), fragment);
			fTrans.a();
		}

		// Set outside the null branch so a restored fragment also gets a listener bound to this
		// activity instance.
		fragment.setCallback(new HistoryFragment.WorkoutCallback() {

			@Override
			public void onDateSelected(long date) {
			}

			@Override
			public void onWorkoutChanged(Workout workout) {
				dataChanged = true;
			}

			@Override
			public void onWorkoutFinished(Workout workout) {
				Intent intent = new Intent(WorkoutActivity.this, WorkoutResultsActivity.class);
				// WorkoutResultsActivity reads the id under "training_id", not "workoutId".
				intent.putExtra("training_id", workout.id);
				startActivity(intent);

				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onCloseRequested(long startDate) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onWorkoutUpdated(Workout workout) {
				WorkoutActivity.this.workout = workout;
				dataChanged = true;
			}

			@Override
			public void onCloneRequested(Workout workout) {
				// A -1 edited id with this workout's id as the source makes the info screen build
				// a new workout from these contents.
				Intent intent = WorkoutInfoAeActivity.createIntentForWorkout(WorkoutActivity.this,
						-1, workout.id);
				startActivity(intent);

				closeScreen();
			}

			@Override
			public void onOpenRequested(Workout workout) {
				Intent intent = new Intent(WorkoutActivity.this, WorkoutActivity.class);
				intent.putExtra("workoutId", workout.id);
				startActivity(intent);

				closeScreen();
			}

		});

		setFragment(fragment);
		setDisplayMode(3);
		setBackMode(2);
		setTitles(getString(R.string.training));
	}
}
