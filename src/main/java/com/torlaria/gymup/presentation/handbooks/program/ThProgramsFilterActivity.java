/*
 * Hosts the program filter fragment in the activity's frame, with a back button and a "filter"
 * title.
 */
package com.torlaria.gymup.presentation.handbooks.program;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class ThProgramsFilterActivity extends My3Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment f = null;
        // After the activity is recreated, the restored fragment is reused; a new one is added
        // only on first creation, so the fragment is never added twice.
        if (savedInstanceState != null) { // Restore
            f = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (f == null) { // Create
            f = ThProgramsFilterFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), f);
            ft.commit();
        }
        manageActivityByFragment(f);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.title_filter));
    }
}
