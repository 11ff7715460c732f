/*
 * Hosts the program filter screen. The gender, place, frequency, level and purpose values from the
 * intent, each -1 when absent, are passed to ProgramsFilterFragment.newInstance. The fragment goes
 * into the container with id FragmentContainerIds.getId() and is then registered with BaseActivity
 * using content and toolbar mode 3 and the filter title.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;

public class ThProgramsFilterActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ThProgramsFilterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int gender = getIntent().getIntExtra("gender", -1);
        int place = getIntent().getIntExtra("place", -1);
        int frequency = getIntent().getIntExtra("frequency", -1);
        int level = getIntent().getIntExtra("level", -1);
        int purpose = getIntent().getIntExtra("purpose", -1);

        Fragment fragment = null;
        // After recreation the restored fragment is reused instead of being added again; a new one
        // is created only when none is found.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(FragmentContainerIds.getId());
        }
        if (fragment == null) {
            fragment = ProgramsFilterFragment.newInstance(gender, place, frequency, level, purpose);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(FragmentContainerIds.getId(), fragment);
            fragmentTransaction.commit();
        }
        setCurrentFragment(fragment);
        setContentMode(3);
        setToolbarMode(3);

        setActivityTitle(getString(R.string.filter));
    }
}
