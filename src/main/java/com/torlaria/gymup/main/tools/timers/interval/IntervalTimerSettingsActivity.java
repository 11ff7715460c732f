/*
 * Shows the interval timer settings screen, optionally for one workout exercise. onCreate passes
 * the exercise id, which is -1 when absent, to IntervalTimerSettingsFragment. On a fresh start it
 * places that fragment in the inherited container. It then uses the exercise's name as the toolbar
 * subtitle when the id loads.
 */
package com.torlaria.gymup.main.tools.timers.interval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import baseui.BaseSingleFragmentActivity;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.base.NoEntityException;

import intervals.IntervalTimerSettingsFragment;

import workout.WorkoutExercise;

/**
 * Interval timer settings activity.
 */
public class IntervalTimerSettingsActivity extends BaseSingleFragmentActivity {
    /**
     * Set in onCreate, either from the saved-state branch or as a newly created settings fragment.
     */
    private Fragment iFragment = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, IntervalTimerSettingsActivity.class);
    }

    /**
     * Adds only the exercise id. The settings themselves come from the fragment.
     */
    public static Intent createExerciseIntent(Context context, long wExerciseId) {
        Intent intent = new Intent(context, IntervalTimerSettingsActivity.class);
        intent.putExtra("wExerciseId", wExerciseId);
        return intent;
    }

    // --------------------------------------
    // Overrides methods
    // --------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks "no exercise" and is passed on to the fragment as is.
        long wExerciseId = getIntent().getLongExtra("wExerciseId", -1);

        if (savedInstanceState != null) {
            iFragment = getSupportFragmentManager().e0(fragmentContainer.getId());
        }
        if (iFragment == null) {
            iFragment = IntervalTimerSettingsFragment.newInstance(wExerciseId);
            FragmentTransaction fm = getSupportFragmentManager().l();
            fm.r(fragmentContainer.getId(), iFragment);
            fm.i();
        }
        setMainFragment(iFragment);

        setToolbarMode(3);
        setLayoutMode(2);

        // Stays null when there is no id or the exercise cannot be loaded. The toolbar then shows
        // the title alone.
        String subTitle = null;
        if (wExerciseId != -1) {
            try {
                WorkoutExercise wExercise = new WorkoutExercise(wExerciseId);
                subTitle = wExercise.getExercise().getName();
            } catch (NoEntityException e) {
                // The failure is only printed, and the screen stays usable without the subtitle.
                e.printStackTrace();
            }
        }
        setToolbarTitleAndSubtitle(getString(R.string.timer_intervalTimer_title), subTitle);
    }
}
