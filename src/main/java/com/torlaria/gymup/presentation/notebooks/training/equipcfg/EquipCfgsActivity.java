/*
 * Hosts the list of equipment configurations for one workout exercise. It loads the exercise from
 * the intent extra, stops through handleNoEntityException if the exercise does not exist, adds
 * EquipCfgsFragment only on a fresh start, and titles the screen with the handbook exercise's
 * name.
 */
package com.torlaria.gymup.presentation.notebooks.training.equipcfg;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

/**
 * Список снаряжений для упр-я.
 */
public class EquipCfgsActivity extends My3Activity {
    /**
     * Long extra holding the workout exercise id; if it is missing, -1 is used.
     */
    public static final String EXTRA_WEXERCISE_ID = "wexercise_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final long wExerciseId = getIntent().getLongExtra(EXTRA_WEXERCISE_ID, -1);
        WExercise wExercise;
        try {
            wExercise = new WExercise(wExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            return;
        }

        // add fragment
        Fragment fragment = null;
        // When the activity is recreated, the fragment the framework restored is reused instead of
        // being added again.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = EquipCfgsFragment.newInstance(wExercise.id);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }
        // The fragment is handed to the base activity in both the fresh and the restored case.
        manageActivityByFragment(fragment);

        // set titles
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        // The second title is the best name of the handbook exercise behind this workout exercise.
        setTitles(getString(R.string.exercise_equipment_title),
                wExercise.getThExercise().getBestName());
    }
}
