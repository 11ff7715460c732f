/*
 * Shows the results of one workout in a WorkoutResultsFragment, with the workout's start date and
 * landmark as the subtitle. onCreate loads the Workout for the id in the intent before doing
 * anything else. If no record exists, it logs the error, calls handleNoEntityException and returns
 * without setting up a fragment or titles. Otherwise it reuses a restored fragment or adds a new
 * one, giving the fragment only the id and the flag.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

public class WorkoutResultsActivity extends My3Activity {
    private static final String EXTRA_WORKOUT_ID = "workoutId";
    private static final String EXTRA_IS_JUST_FINISHED = "isJustFinished";

    public static Intent getStartIntent(Context context, long workoutId, boolean isJustFinished) {
        Intent intent = new Intent(context, WorkoutResultsActivity.class);
        intent.putExtra(EXTRA_WORKOUT_ID, workoutId);
        intent.putExtra(EXTRA_IS_JUST_FINISHED, isJustFinished);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long workoutId = getIntent().getLongExtra(EXTRA_WORKOUT_ID, -1);
        // The default is true, so an intent without the flag is treated as a just-finished
        // workout.
        boolean isJustFinished = getIntent().getBooleanExtra(EXTRA_IS_JUST_FINISHED, true);
        Workout workout;
        try {
            // The workout is loaded here only to build the subtitle; the fragment loads its own
            // data from the id.
            workout = new Workout(workoutId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            // Returning here skips everything below, so the subtitle code never runs without a
            // loaded workout.
            return;
        }

        Fragment fragment = null;
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            // fragment doesn't exist;  create
            fragment = WorkoutResultsFragment.newInstance(workoutId, isJustFinished);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(frameLayout.getId(), fragment);
            fragmentTransaction.commit();
        }

        manageActivityByFragment(fragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        String title = getString(R.string.workout_results_title);
        // For example, a null landmark gives the formatted date followed by one trailing space.
        String subTitle = String.format("%s %s",
                DateUtils.getMyDate1(this, workout.startDateTime),
                workout.landmark == null ? "" : workout.landmark);
        setTitles(title, subTitle);
    }
}
