/*
 * Hosts a WExerciseNewRecordsFragment in the base activity's frame layout and passes it a list of
 * new records. The list arrives through a static field that getStartIntent fills, so
 * getStartIntent must be called before the intent is started. Back navigation always reports
 * RESULT_OK to the caller.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.training.RecordNew;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import java.util.List;

/**
 * Контейнер для фрагмента WExerciseNewRecordsFragment.
 */
public class WExerciseNewRecordsActivity extends My3Activity {
    /**
     * Static hand-off instead of an Intent extra; it holds the list from the latest getStartIntent
     * call and is shared by every instance of this activity.
     */
    public static List<RecordNew> sNewRecords;

    public static Intent getStartIntent(Context context, List<RecordNew> newRecords) {
        sNewRecords = newRecords;
        return new Intent(context, WExerciseNewRecordsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no records there is nothing to show, so the activity closes before creating any
        // fragment.
        if (sNewRecords == null || sNewRecords.size() == 0) {
            finish(); // такой случай, когда левые данные. Быстро закрываемся.
            return;
        }

        Fragment fragment = null;
        // After recreation the framework brings the fragment back but not its plain mNewRecords
        // field, so the existing fragment is re-initialised from the static list instead of being
        // replaced.
        if (savedInstanceState != null) {
            // restore: find fragment
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
            if (fragment != null)
                ((WExerciseNewRecordsFragment) fragment).init(sNewRecords); // send data to fragment
        }

        /* if fragment not found then create it (first launch case) */
        if (fragment == null) {
            // On first launch init runs before the transaction commits, so the list is in place
            // before the fragment's onActivityCreated reads it.
            WExerciseNewRecordsFragment fragment1 = WExerciseNewRecordsFragment.newInstance();
            fragment = fragment1;
            fragment1.init(sNewRecords); // send data to fragment
            // замена FrameLayout на фрагмент
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(frameLayout.getId(), fragment);
            fragmentTransaction.commit();
        }
        manageActivityByFragment(fragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.record_newRecords_title));
    }

    @Override
    public void onBackPressed() {
        // Set before super so the result is recorded when the activity finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
