/*
 * Hosts the list of timer tools in the frame layout from My3Activity and reuses an attached
 * TimersFragment if one exists. It then sets the navigation highlight, frame visibility,
 * back-style home button and title around it.
 */
package com.torlaria.gymup.presentation.tools.timers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Activity for selecting timer application
 */
public class TimersActivity extends My3Activity {

    public static Intent getIntent(Context context) {
        return new Intent(context, TimersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = null;
        // After recreation the fragment manager has already restored the old fragment into the
        // frame, so it is looked up first; replacing it with a new one would throw away the
        // restored instance.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = TimersFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }

        manageActivityByFragment(fragment);
        setCheckedMenuItemById(R.id.nav_reference_timers);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.timers_timers_title));
    }
}
