/*
 * Shows the execution history for one workout exercise on two pages: the containing workout's
 * history and the exercise's own history. onCreate loads the WorkoutExercise from the id extra. On
 * any load failure it calls onEntityLoadFailed and stops setup. Otherwise it builds the pager,
 * selects the exercise page, places the current page's fragment once layout has run, and sets the
 * toolbar titles from the exercise name.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import b2.BaseSingleFragmentActivity;

import c2.BasePagerAdapter;

import com.torlaria.gymup.R;

import d3.WorkoutExercise;

import m3.ExerciseTitleHelper;

public class WExerciseHistoryInfoActivity extends BaseSingleFragmentActivity {

    /**
     * Loaded once in onCreate and read later by the pager adapter to get the workout and exercise
     * ids. It stays null if loading failed, and setup stops in that case.
     */
    private WorkoutExercise wExercise;

    private void showCurrentPage() {
        setContentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long wExerciseId = getIntent().getLongExtra("wExerciseId", -1);

        try {
            wExercise = new WorkoutExercise(wExerciseId);
        } catch (Exception e) {
            onEntityLoadFailed();
            return;
        }

        pagerAdapter = new ExerciseHistoryPagerAdapter(getSupportFragmentManager(), new String[] {
                getString(R.string.msg_workout),
                getString(R.string.msg_exercise)
        });
        viewPager.setAdapter(pagerAdapter);
        // Index 1 is the exercise page, following the adapter's getItem order.
        viewPager.setCurrentItem(1);

        // Deferred with post so that it runs after the pager has taken the adapter and the current
        // item.
        viewPager.post(() -> {
            showCurrentPage();
        });

        setDisplayMode(1);
        setMenuMode(2);

        setToolbarTitle(
                getString(R.string.wExercise_executionHistory_title),
                ExerciseTitleHelper.buildTitle(this, wExercise.getExercise().name)
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupStatusBar();
        }
    }

    public class ExerciseHistoryPagerAdapter extends BasePagerAdapter {
        public ExerciseHistoryPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions match the titles array: 0 is the workout and 1 is the exercise. Any other
            // index returns null.
            switch (position) {
                case 0:
                    return WorkoutHistoryFragment.newInstance(wExercise.workoutId);
                case 1:
                    return ExerciseHistoryFragment.newInstance(wExercise.exerciseId);
                default:
                    return null;
            }
        }
    }
}
