/*
 * Full-screen host for BodyGraphicsFragment, which receives the start and end times from the
 * intent extras. The title is the body graphs label, and the period name from the extras is the
 * subtitle.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class BodyGraphicsActivity extends My3Activity {
    private static final String EXTRA_PERIOD_NAME = "fixPeriodName";
    private static final String EXTRA_START_TIME = "fixStartTime";
    private static final String EXTRA_END_TIME = "fixEndTime";

    /**
     * The period name is used only as the subtitle; the two times are handed to the fragment.
     */
    public static Intent getIntent(Context ctx, String fixPeriodName, long fixStartTime, long fixEndTime) {
        Intent intent = new Intent(ctx, BodyGraphicsActivity.class);
        intent.putExtra(EXTRA_PERIOD_NAME, fixPeriodName);
        intent.putExtra(EXTRA_START_TIME, fixStartTime);
        intent.putExtra(EXTRA_END_TIME, fixEndTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fixPeriodName = getIntent().getStringExtra(EXTRA_PERIOD_NAME);
        // A missing extra gives -1; if both times are 0 or less, the fragment treats the range as
        // all dates.
        long fixStartTime = getIntent().getLongExtra(EXTRA_START_TIME, -1);
        long fixEndTime = getIntent().getLongExtra(EXTRA_END_TIME, -1);

        Fragment fragment = null;
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so a new one is created and added only when none is found.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = BodyGraphicsFragment.newInstance(fixStartTime, fixEndTime);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }

        manageActivityByFragment(fragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.bParam_bodyGraphs_title), fixPeriodName);
    }

}
