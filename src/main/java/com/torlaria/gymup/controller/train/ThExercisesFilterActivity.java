/*
 * Hosts the exercise filter screen. The filter values from the intent, -1 or false when absent,
 * are passed to ExerciseFragment.newInstance. That fragment is added to the container with id
 * FragmentContainerIds.getId() and then handed to BaseActivity through setCurrentFragment,
 * together with content and toolbar mode 3 and the filter title.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;

public class ThExercisesFilterActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ThExercisesFilterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int mainMuscleWorked = getIntent().getIntExtra("mainMuscleWorked", -1);
        int mechanicsType = getIntent().getIntExtra("mechanicsType", -1);
        int type = getIntent().getIntExtra("type", -1);
        int equipment = getIntent().getIntExtra("equipment", -1);
        int force = getIntent().getIntExtra("force", -1);
        int level = getIntent().getIntExtra("level", -1);
        boolean isFavorite = getIntent().getBooleanExtra("isFavorite", false);
        boolean isKnown = getIntent().getBooleanExtra("isKnown", false);
        boolean isPopular = getIntent().getBooleanExtra("isPopular", false);
        boolean isAddedByUser = getIntent().getBooleanExtra("isAddedByUser", false);

        Fragment fragment = null;
        // On recreation the fragment manager has already restored the fragment. It is looked up so
        // it is not added a second time, and a new one is built only when none is found.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(FragmentContainerIds.getId());
        }
        if (fragment == null) {
            fragment = ExerciseFragment.newInstance(mainMuscleWorked, mechanicsType, type,
                        equipment, force, level,
                        isFavorite, isKnown, isPopular, isAddedByUser);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(FragmentContainerIds.getId(), fragment);
            fragmentTransaction.commit();
        }
        // Runs on both paths, so the restored fragment is registered the same way as a fresh one.
        setCurrentFragment(fragment);
        setContentMode(3);
        setToolbarMode(3);

        setActivityTitle(getString(R.string.filter));
    }
}
