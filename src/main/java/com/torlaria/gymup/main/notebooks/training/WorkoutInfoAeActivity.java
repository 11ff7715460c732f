/*
 * Creates or edits a workout's descriptive info by hosting WorkoutInfoFragment. Each static
 * factory sets its own subset of extras, and onCreate reads all four with -1 for any absent key,
 * so the fragment gets -1 for every mode not chosen. Saving or cancelling returns a result to the
 * caller, while creating a workout opens it in WorkoutActivity and closes this screen.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/*
  Создание/редактирование информации о тренировке.
 */
public class WorkoutInfoAeActivity extends BaseActivity {
	private static final String TAG = "gymup-" + WorkoutInfoAeActivity.class.getSimpleName();

    public static Intent createIntent(Context ctx) {
		// No extras are set, so all four values reach the fragment as -1.
		return new Intent(ctx, WorkoutInfoAeActivity.class);
	}

	/**
	 * Создание новой тренировки
	 * @param startDate дата начала тренировки
	 */
	public static Intent createIntentWithStartDate(Context ctx, long startDate) {
		Intent intent = new Intent(ctx, WorkoutInfoAeActivity.class);
		intent.putExtra("startDate", startDate);
		return intent;
	}

	/**
	 * Редактирование содержимого тренировки
	 * @param workoutId id редактируемой тренировки
	 * @param workoutIdCloned id тренировки, с которой переносить содержимое
	 */
	public static Intent createIntentForWorkout(Context ctx, long workoutId, long workoutIdCloned) {
		Intent intent = new Intent(ctx, WorkoutInfoAeActivity.class);
		// WorkoutActivity calls this with -1 here and a real source id, asking for a new workout
		// filled from the cloned one.
		intent.putExtra("workout_id", workoutId);
		intent.putExtra("workout_id_cloned", workoutIdCloned);
		return intent;
	}

	/**
	 * Создание новой тренировки
	 * @param dayId id шаблонного дня, на основе которого будет тренировка
	 */
	public static Intent createIntentForDay(Context ctx, long dayId) {
		Intent intent = new Intent(ctx, WorkoutInfoAeActivity.class);
		intent.putExtra("dayId", dayId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys must match the factories exactly; a mismatched key silently yields -1.
		long workoutId = getIntent().getLongExtra("workout_id", -1);
		long workoutIdCloned = getIntent().getLongExtra("workout_id_cloned", -1);
		long dayId = getIntent().getLongExtra("dayId", -1);
		long startDate = getIntent().getLongExtra("startDate", -1);

		WorkoutInfoFragment fragment = null;
		// After recreation the restored fragment is reused rather than adding another one.
		if (savedInstanceState != null) {
			fragment = (WorkoutInfoFragment) getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}
		if (fragment == null) {
			fragment = WorkoutInfoFragment.newInstance(workoutId, workoutIdCloned, startDate, dayId);
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.b(fragmentContainer.getId(), fragment);
			fTrans.a();
		}

		// Attached on every creation so a restored fragment reports to this activity instance.
		fragment.setCallback(new WorkoutInfoFragment.WorkoutInfoCallback() {

			@Override
			public void onWorkoutSaved(Workout workout) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onCancel() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onWorkoutCreated(Workout workout) {
				Intent intent = new Intent(WorkoutInfoAeActivity.this, WorkoutActivity.class);
				// WorkoutActivity reads the new id under "workoutId".
				intent.putExtra("workoutId", workout.id);
				startActivity(intent);

				closeScreen();
			}

		});

		setFragment(fragment);
		setDisplayMode(3);
		setBackMode(2);
		// The description subtitle appears only when editing an existing workout. Example:
		// createIntentForWorkout(ctx, -1, 42) leaves workoutId at -1, so the second title is null.
		String title = (workoutId != -1)
				? getString(R.string.title_description)
				: null;
		setTitles(getString(R.string.training), title);
	}
}
