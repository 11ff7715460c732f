/*
 * Hosts the exercise filter fragment inside the base activity's frame layout and sets the
 * back-arrow home button and the filter title. On first creation it adds a new fragment. After
 * recreation it reuses the one the fragment manager restored, so a second copy is not added.
 */
package com.torlaria.gymup.presentation.handbooks.exercise;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class ThExercisesFilterActivity extends My3Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = null;
        // After a configuration change the fragment manager has already restored the fragment into
        // the frame, so it is looked up rather than created again.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = ThExercisesFilterFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }
        // The base activity is tied to the found or new fragment in both cases, so restored
        // screens behave like fresh ones.
        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.title_filter));
    }
}
