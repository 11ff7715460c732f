/*
 * Hosts a single WorkoutFragment for one workout id and an optional action, and turns the
 * fragment's callbacks into navigation and activity results. onCreate reuses the restored fragment
 * or creates and commits a new one. It then attaches the listener, so the listener is set again
 * each time the activity is recreated. Editing or unfinishing a workout marks the parent list for
 * refresh, which is reported as RESULT_OK on back. Finishing or deleting closes this screen with
 * RESULT_OK.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class WorkoutActivity extends My3Activity {
    private static final String EXTRA_WORKOUT_ID = "workoutId";
    private static final String EXTRA_ACTION = "action";
    /**
     * Action codes passed to WorkoutFragment.newInstance. -1 means no action.
     */
    public static final int ACTION_FINISH = 1;
    public static final int ACTION_START = 2;
    public static final int ACTION_OPEN_FIRST_EXERCISE = 3;

    /**
     * Свидетельствует о том, что произошедшее действие может повлиять на содержимое
     * родительского списка.
     */
    public boolean mIsNeedToRefreshParentList = false;

    public static Intent getStartIntent(Context ctx, long workoutId) {
        // Uses -1, the same value onCreate reads when no action extra is present.
        return getStartIntent(ctx, workoutId, -1);
    }

    public static Intent getStartIntent(Context context, long workoutId, int action) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra(EXTRA_WORKOUT_ID, workoutId);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long workoutId = getIntent().getLongExtra(EXTRA_WORKOUT_ID, -1);
        int action = getIntent().getIntExtra(EXTRA_ACTION, -1);

        WorkoutFragment fragment = null;
        // After recreation the fragment manager has already restored the fragment into
        // frameLayout, so it is looked up rather than added a second time.
        if (savedInstanceState != null) {
            fragment = (WorkoutFragment) getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = WorkoutFragment.newInstance(workoutId, action);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }
        // Runs for both restored and new fragments, so the fragment is notified each time onCreate
        // runs.
        fragment.onFragmentSelected();

        fragment.setWorkoutListener(new WorkoutFragment.WorkoutListener() {
            @Override
            public void onWorkoutEdited(Workout workout) {
                mIsNeedToRefreshParentList = true;
            }

            @Override
            public void onWorkoutFinished(Workout workout) {
                // Opens the results screen for the finished workout, then closes this screen with
                // RESULT_OK.
                Intent intent = WorkoutResultsActivity.getStartIntent(WorkoutActivity.this, workout._id, true);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onWorkoutUnfinished(Workout workout) {
                mIsNeedToRefreshParentList = true;
            }

            @Override
            public void onWorkoutDeleted(long workoutId) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onWorkoutRepeatClick(Workout workout) {
                // Opens the workout editor for a repeat of this workout, then calls
                // scheduleSuccessFinishingOnResume.
                Intent intent = WorkoutInfoAeActivity.getStartIntent(WorkoutActivity.this,-1, workout._id);
                startActivity(intent);

                scheduleSuccessFinishingOnResume();
            }

            @Override
            public void onWExerciseDeleted(long wExerciseId) {
                // don't implement
            }

            @Override
            public void onWorkoutStartedByPlanned(Workout workout) {
                // Opens a new instance for the started workout without an action extra, so that
                // instance reads -1.
                Intent intent = new Intent(WorkoutActivity.this, WorkoutActivity.class);
                intent.putExtra(EXTRA_WORKOUT_ID, workout._id);
                startActivity(intent);

                scheduleSuccessFinishingOnResume();
            }
        });

        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.msg_workout));
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when an edit or unfinish happened during this visit.
        if (mIsNeedToRefreshParentList) setResult(RESULT_OK);
        super.onBackPressed();
    }
}
