/*
 * Hosts TrainingStatFragment for the program and day ids passed in the intent, reusing the
 * fragment restored on recreation. It also asks the user to rate the app once enough workouts
 * exist.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class TrainingStatActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "gymup-" + TrainingStatActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment;
        long programId = getIntent().getLongExtra("program_id", -1);
        long dayId = getIntent().getLongExtra("day_id", -1);

        // On recreation the restored fragment is reused, so a second copy is not added.
        fragment = (savedInstanceState == null) ? null :
                getSupportFragmentManager().findFragmentById(container.getId());
        if (fragment == null) {
            fragment = TrainingStatFragment.newInstance(programId, dayId);
            FragmentTransaction fm = getSupportFragmentManager().a();
            fm.b(container.getId(), fragment);
            fm.a();
        }

        // Counts every workout row on each creation; with the default threshold of 5, seven
        // workouts lead to askToRate(7).
        int workoutCount = app.getWorkoutManager().getWorkoutsCursor().getCount();
        if (workoutCount >= app.getIntPref("askToRateAfter", 5)) {
            askToRate(workoutCount);
        }

        selectDrawerItem(3);
        setMenuType(2);
        setToolbarTitle(getString(R.string.program_statistic_action));
    }
}
