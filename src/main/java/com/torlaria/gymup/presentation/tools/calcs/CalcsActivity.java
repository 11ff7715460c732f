/*
 * Top-level screen that lists the calculators. It puts a CalcsFragment into the base activity's
 * frame layout, highlights the calculators item in the navigation menu and sets the title.
 */
package com.torlaria.gymup.presentation.tools.calcs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class CalcsActivity extends My3Activity {
    /**
     * @return Intent для запуска активити
     */
    public static Intent getIntent(Context context) {
        // Builds an explicit intent for this activity. No extras are needed.
        return new Intent(context, CalcsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment globalFragment = null;
        if (null != savedInstanceState) {
            // After recreation, the fragment the manager restored is reused. A new CalcsFragment
            // is added only when none is found.
            globalFragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (globalFragment == null) {
            globalFragment = CalcsFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(frameLayout.getId(), globalFragment);
            transaction.commit();
        }
        manageActivityByFragment(globalFragment);
        setCheckedMenuItemById(R.id.nav_reference_calculators);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);

        setTitles(getString(R.string.handbook_calcs_title));
    }
}
