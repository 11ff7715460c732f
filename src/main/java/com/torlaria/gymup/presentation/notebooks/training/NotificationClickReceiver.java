/*
 * Handles a broadcast sent from a notification click. It reads a workout id and a workout-exercise
 * id, then builds a task stack that starts at MainActivity and adds the workout screen and the
 * exercise screen for each id that is present. It then starts that stack and closes the
 * notification shade.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.torlaria.gymup.feature.main.presentation.activity.MainActivity;

/**
 * Opens the workout and/or workout exercise from a notification click,
 * rebuilding the back stack from the main screen.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
	public final static String EXTRA_WORKOUT_ID = "workoutId";
	public final static String EXTRA_WEXERCISE_ID = "wExerciseId";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A value of -1 means the extra is absent, and that screen is left out of the stack, so
		// the user lands on the deepest screen that was given and Back still leads up to the main
		// screen.
		long workoutId = intent.getLongExtra(EXTRA_WORKOUT_ID, -1);
		long wExerciseId = intent.getLongExtra(EXTRA_WEXERCISE_ID, -1);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntentWithParentStack(new Intent(context, MainActivity.class));
		if (workoutId != -1) {
			stackBuilder.addNextIntentWithParentStack(WorkoutActivity.getStartIntent(context, workoutId));
		}
		if (wExerciseId != -1) {
			Intent intentToOpenExercise = new Intent(context, WExerciseActivity.class);
			intentToOpenExercise.putExtra("exercise_id", wExerciseId);
			stackBuilder.addNextIntentWithParentStack(intentToOpenExercise);
		}
		stackBuilder.startActivities();

		// collapse the notification shade
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}
