/*
 * Hosts the exercise screen by placing an ExerciseFragment in the base activity's fragment
 * container and setting the toolbar title. It copies the day, day-exercise, training and
 * training-exercise ids from the launching intent into the fragment arguments under the same keys,
 * with -1 for any missing extra. After recreation it reuses the fragment the manager restored
 * rather than adding a second one.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.MainActivity;

public class ExerciseActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long workoutDayId = getIntent().getLongExtra("day_id", -1);
        long dayExerciseId = getIntent().getLongExtra("day_exercise_id", -1);
        long trainingId = getIntent().getLongExtra("training_id", -1);
        long trainingExId = getIntent().getLongExtra("training_exercise_id", -1);

        Bundle args = new Bundle();
        args.putLong("day_id", workoutDayId);
        args.putLong("day_exercise_id", dayExerciseId);
        args.putLong("training_id", trainingId);
        args.putLong("training_exercise_id", trainingExId);

        Fragment f = null;
        if (savedInstanceState != null) { // подстраховка. Если фр-т активити пересоздался и уже существует.
            f = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }
        // A new fragment is created only when none was restored; replace clears anything left in
        // the container.
        if (f == null) {
            f = new ExerciseFragment();
            f.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(fragmentContainer.getId(), f);
            ft.commit();
        }
        // Called on both paths so the base activity always refers to the fragment actually shown.
        setCurrentFragment(f);
        setHomeMode(3);
        setOptionsMode(3);
        setTitleText(getString(R.string.exercise));
    }
}
