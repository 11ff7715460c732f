/*
 * Hosts a TrainingEditFragment in the base activity's container and passes it the "training_id"
 * extra, -1 when absent, as its argument. On recreation the restored fragment is reused rather
 * than replaced.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.MainActivity;

/**
 * Activity for add or edit training
 */
public class TrainingAddOrEditActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long trainingId = getIntent().getLongExtra("training_id", -1);
        Bundle args = new Bundle();
        args.putLong("training_id", trainingId);

        Fragment fragment = null;
        // если не null - значит фр-т пересоздался и уже существует
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }

        // Only on first creation, or when nothing was restored, does a fresh fragment get the
        // arguments and fill the container.
        if (fragment == null) {
            fragment = new TrainingEditFragment();
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(fragmentContainer.getId(), fragment);
            ft.commit();
        }
        // Runs on both paths, so the base activity tracks whichever fragment is live.
        setCurrentFragment(fragment);
        setHomeMode(3);
        setOptionsMode(3);
        setTitleText(getString(R.string.training));
    }
}
