/*
 * Reads optional workout and workout-exercise ids from the broadcast and builds a back stack
 * starting at MainActivity. WorkoutActivity and then WExerciseActivity are added only for ids that
 * are present. After launching the stack, it broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so open system
 * dialogs such as the notification shade close.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.torlaria.gymup.main.MainActivity;

/**
 * A {@link android.content.BroadcastReceiver} subclass, that handles a
 * notification click.
 * <p>
 * It creates the back stack for {@link com.torlaria.gymup.main.notebooks.training.WorkoutActivity}
 * and {@link com.torlaria.gymup.main.notebooks.training.WExerciseActivity}.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks an absent extra, and each id may be missing independently. For example, if only
        // wExerciseId is set, the stack is MainActivity then WExerciseActivity.
        long workoutId = intent.getLongExtra("workoutId", -1L);
        long wExerciseId = intent.getLongExtra("wExerciseId", -1L);

        TaskStackBuilder stackBuilder = TaskStackBuilder.l(context);
        stackBuilder.d(new Intent(context, MainActivity.class));
        if (workoutId != -1) {
            stackBuilder.d(WorkoutActivity.createIntent(context, workoutId));
        }
        if (wExerciseId != -1) {
            Intent wexerciseIntent = new Intent(context, WExerciseActivity.class);
            // The id is passed under a different key name, exercise_id, from the wExerciseId key
            // read out of the broadcast.
            wexerciseIntent.putExtra("exercise_id", wExerciseId);
            stackBuilder.d(wexerciseIntent);
        }
        stackBuilder.o();
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
