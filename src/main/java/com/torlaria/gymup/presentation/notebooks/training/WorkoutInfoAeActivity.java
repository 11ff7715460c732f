/*
 * Hosts a WorkoutInfoAeFragment for adding or editing a workout, and picks the mode from the
 * intent extras that the static getStartIntent builders put. onCreate reads all four extras, using
 * -1 when one is absent, and passes them to a new fragment. After recreation it reuses the
 * fragment that the FragmentManager restored. It then attaches a listener whose callbacks end this
 * screen: an added workout hands off to WorkoutActivity, and an edit returns RESULT_OK to the
 * caller.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class WorkoutInfoAeActivity extends My3Activity {
    /**
     * Each builder puts only some of these keys, and onCreate reads any key that was not put as
     * -1.
     */
    private static final String EXTRA_WORKOUT_ID = "workout_id";
    private static final String EXTRA_WORKOUT_ID_CLONED = "workout_id_cloned";
    private static final String EXTRA_DAY_ID = "dayId";
    private static final String EXTRA_START_DATE = "startDate";

    /**
     * Puts no extras, so the fragment receives -1 for both workout ids, the day id and the start
     * date.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, WorkoutInfoAeActivity.class);
    }

    public static Intent getStartIntent(Context context, long startDate) {
        Intent intent = new Intent(context, WorkoutInfoAeActivity.class);
        intent.putExtra(EXTRA_START_DATE, startDate);
        return intent;
    }

    /**
     * WorkoutsFragment uses this builder for editing and passes -1 as workoutIdCloned, so only the
     * edited id is set.
     */
    public static Intent getStartIntent(Context context, long workoutId, long workoutIdCloned) {
        Intent intent = new Intent(context, WorkoutInfoAeActivity.class);
        intent.putExtra(EXTRA_WORKOUT_ID, workoutId);
        intent.putExtra(EXTRA_WORKOUT_ID_CLONED, workoutIdCloned);
        return intent;
    }

    public static Intent getStartIntent_byDay(Context context, long dayId) {
        Intent intent = new Intent(context, WorkoutInfoAeActivity.class);
        intent.putExtra(EXTRA_DAY_ID, dayId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long workoutId = getIntent().getLongExtra(EXTRA_WORKOUT_ID, -1);
        long workoutIdCloned = getIntent().getLongExtra(EXTRA_WORKOUT_ID_CLONED, -1);
        long dayId = getIntent().getLongExtra(EXTRA_DAY_ID, -1);
        long startDate = getIntent().getLongExtra(EXTRA_START_DATE, -1);

        WorkoutInfoAeFragment fragment = null;
        // A fragment can already sit in frameLayout only after recreation, so the lookup is
        // skipped on a fresh start.
        if (savedInstanceState != null) {
            fragment = (WorkoutInfoAeFragment) getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            // fragment doesn't exist;  create
            fragment = WorkoutInfoAeFragment.newInstance(workoutId, workoutIdCloned, startDate, dayId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(frameLayout.getId(), fragment);
            fragmentTransaction.commit();
        }
        // The listener is set outside the creation branch, so a restored fragment is also bound to
        // this activity instance.
        fragment.setWorkoutListener(new WorkoutInfoAeFragment.WorkoutListener() {
            @Override
            public void onWorkoutAdded(Workout newWorkout) {
                // Stays -1 unless the new workout is in process and the "openFirstExercise"
                // preference is on, in which case 3 is passed to WorkoutActivity.
                int exerciseIndex = -1;
                if (newWorkout.getState() == Workout.WorkoutState.WORKOUT_IN_PROCESS
                        && PrefManager.get().getBoolean("openFirstExercise", false)) {
                    exerciseIndex = 3;
                }
                Intent intent = WorkoutActivity.getStartIntent(WorkoutInfoAeActivity.this, newWorkout._id, exerciseIndex);
                startActivity(intent);
                // по завершении add-активити, завершить edit-активити результатом RESULT_OK
                scheduleSuccessFinishingOnResume();
            }

            @Override
            public void onWorkoutEdited(Workout w) {
                // An edit goes straight back to the caller with RESULT_OK, without opening another
                // screen.
                setResult(RESULT_OK);
                finish();
            }
        });

        manageActivityByFragment(fragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        String title = getString(R.string.msg_workout);
        // The subtitle is shown only when an existing workout id was passed, which happens only
        // through the three-argument builder.
        String subTitle = (workoutId != -1)
                ? getString(R.string.title_description)
                : null;
        setTitles(title, subTitle);
    }

}
