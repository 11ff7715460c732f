/*
 * Shows the list of calculators in a single-fragment screen. createIntent is the launch path.
 * onCreate builds a CalcsListFragment when no fragment has been kept from a previous instance. It
 * then hands that fragment to the base class and sets the toolbar title.
 */
package com.torlaria.gymup.main.tools.calcs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;

import baseui.BaseSingleFragmentActivity;

import calculators.CalcsListFragment;

public class CalcsActivity extends BaseSingleFragmentActivity{

    /**
     * No extras are needed, because the list fragment takes no arguments.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CalcsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment iFragment = null;
        // Skipped on a fresh start, so iFragment is null there and the branch below creates and
        // places a new list fragment.
        if (savedInstanceState != null) {
            iFragment = getSupportFragmentManager().e0(fragmentContainer.getId());
        }
        if (iFragment == null) {
            iFragment = CalcsListFragment.newInstance();
            FragmentTransaction fm = getSupportFragmentManager().l();
            fm.r(fragmentContainer.getId(), iFragment);
            fm.i();
        }
        // Whichever fragment was chosen is passed to the base class, so kept and new fragments are
        // handled alike.
        setMainFragment(iFragment);

        setToolbarMode(3);
        setLayoutMode(2);
        setToolbarTitle(getString(R.string.handbook_calcs_title));
    }
}
