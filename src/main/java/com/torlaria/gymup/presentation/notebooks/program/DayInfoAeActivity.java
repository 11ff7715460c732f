/*
 * Hosts DayInfoAeFragment in the base frame to add a day (day id -1) or edit an existing one.
 * After recreation the existing fragment is reused instead of replaced, and the listener is
 * attached again in either case. Adding opens DayActivity for the new day and finishes with
 * success on resume. Editing returns RESULT_OK and closes, which DayFragment uses to reload the
 * day.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class DayInfoAeActivity extends My3Activity {
    private final static String EXTRA_DAY_ID = "day_id", EXTRA_PROGRAM_ID = "program_id";

    public static Intent getStartIntent(Context context, long programId, long dayId) {
        Intent intent = new Intent(context, DayInfoAeActivity.class);
        intent.putExtra(EXTRA_PROGRAM_ID, programId);
        intent.putExtra(EXTRA_DAY_ID, dayId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long programId = getIntent().getLongExtra(EXTRA_PROGRAM_ID, -1);
        long dayId = getIntent().getLongExtra(EXTRA_DAY_ID, -1);
        Fragment fragment = null;

        if (savedInstanceState != null) {
            // After recreation the system has already restored the fragment in the frame, so a new
            // one is created only if none is found.
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = DayInfoAeFragment.newInstance(programId, dayId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(frameLayout.getId(), fragment);
            transaction.commit();
        }

        ((DayInfoAeFragment) fragment).setDayListener(new DayInfoAeFragment.DayListener() {
            @Override
            public void onDayAdded(Day day) {
                Intent intent = DayActivity.getIntent(DayInfoAeActivity.this, day._id, 0);
                startActivity(intent);
                // Success is reported when this screen resumes after the opened DayActivity.
                scheduleSuccessFinishingOnResume();
            }

            @Override
            public void onDayEdited(Day day) {
                setResult(RESULT_OK);
                finish();
            }
        });

        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        // The subtitle is shown only when editing an existing day.
        setTitles(getString(R.string.day_day_title),
                dayId != -1 ? getString(R.string.title_description) : null);
    }
}
