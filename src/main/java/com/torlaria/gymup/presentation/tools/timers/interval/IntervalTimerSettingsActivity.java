/*
 * Hosts IntervalTimerSettingsFragment in the frame from My3Activity and passes it the optional
 * workout exercise id from the intent. The fragment is reused after recreation instead of being
 * replaced. The screen is titled with the timer name plus, when the id resolves to an exercise,
 * that exercise's best name.
 */
package com.torlaria.gymup.presentation.tools.timers.interval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Activity for interval timer general settings. May be opened from
 * {@link com.torlaria.gymup.presentation.tools.timers.TimersFragment TimersFragment}
 * or for a workout exercise.
 */
public class IntervalTimerSettingsActivity extends My3Activity {

    private static final String EXTRA_WEXERCISE_ID = "wExerciseId";
    /**
     * Holds the restored or newly created fragment, which manageActivityByFragment is given below.
     */
    private Fragment fragment = null;

    public static Intent getIntent(Context context) {
        return new Intent(context, IntervalTimerSettingsActivity.class);
    }

    /**
     * @param wExerciseId Workout exercise id for which timer was ran. Finished work intervals are added to it as sets
     */
    public static Intent getIntent(Context context, long wExerciseId) {
        Intent intent = new Intent(context, IntervalTimerSettingsActivity.class);
        intent.putExtra(EXTRA_WEXERCISE_ID, wExerciseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks "no exercise", the same marker used by the fragment and IntervalTimerActivity.
        long wExerciseId = getIntent().getLongExtra(EXTRA_WEXERCISE_ID, -1);

        // On recreation the previous fragment is already in the frame and is reused rather than
        // replaced.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = IntervalTimerSettingsFragment.newInstance(wExerciseId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }

        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);

        // Stays null when no id was passed or the exercise cannot be loaded; in that case only the
        // timer title carries information.
        String exerciseName = null;
        if (wExerciseId != -1) {
            try {
                exerciseName = (new WExercise(wExerciseId)).getThExercise().getBestName();
            } catch (NoEntityException e) {
                e.printStackTrace();
            }
        }
        setTitles(getString(R.string.timer_intervalTimer_title), exerciseName);
    }
}
