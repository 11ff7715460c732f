/*
 * Displays new records after an exercise is finished. The list arrives through the static
 * newRecords field, which finishWorkout in WExerciseActivity fills before starting this activity
 * with request code 2. Back press returns RESULT_OK, which makes WExerciseActivity send its
 * finished result and close.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

import java.util.List;

/**
 * Activity is opened after finishing exercise if there are new records.
 */
public class WExerciseNewRecordsActivity extends BaseActivity {
    /**
     * Read only in onCreate, when no fragment exists yet, and handed to that new fragment.
     */
    public static List<NewRecord> newRecords;

    static {
        String tag = "gymup-" + WExerciseNewRecordsActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = null;
        // After recreation the container already holds the fragment, so it is reused and the
        // static list is not read again.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        }

        if (fragment == null) {
            fragment = NewRecordsFragment.newInstance();
            ((NewRecordsFragment)fragment).setNewRecords(newRecords);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.b(fragmentContainer.getId(), fragment);
            transaction.a();
        }

        setActiveFragment(fragment);
        setLayoutMode(3);
        setNavigationMode(2);
        setToolbarTitle(getString(R.string.exerciseNewRecords_activity_title));
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is what WExerciseActivity waits for under request code 2 before it finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
