/*
 * Shows one workout exercise in a two-page pager. Page 0 is a HistoryFragment for the exercise's
 * workout, and page 1 is an ExerciseFragment for the exercise itself. The pager opens on page 1,
 * and the toolbar subtitle is the workout's formatted start time.
 */
package com.torlaria.gymup.main.notebooks.training;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import common.util.helper.core.DateTimeUtils;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;
import com.torlaria.gymup.view.PagerBaseAdapter;

/**
 * Activity that display history of execution of the same exercise.
 */
public class WExerciseHistoryActivity extends BaseActivity {
    private Exercise exercise;

    static {
        String tag = "gymup-" + WExerciseHistoryActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The exercise_id extra is passed to Exercise as its id. The workout id used by page 0
        // comes from the loaded exercise.
        long exerciseId = intent.getLongExtra("exercise_id", -1);
        exercise = new Exercise(exerciseId);

        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(),
                new String[] {getString(R.string.training), getString(R.string.exercise)});
        viewPager.setAdapter(pagerAdapter);
        // Opens on page 1, the exercise page, rather than the workout page.
        viewPager.setCurrentItem(1);
        // Posted so the fragment for the current page exists before it is made active.
        viewPager.post(() -> setActiveFragment(pagerAdapter.getFragment(viewPager.getCurrentItem())));
        setLayoutMode(1);
        setNavigationMode(2);
        setToolbarTitles(getString(R.string.executionHistory), DateTimeUtils.formatDateTime(this, exercise.getWorkout().startTime));

        setupTabs();
    }

    /**
     * Class for pager.
     */
    public class HistoryPagerAdapter extends PagerBaseAdapter {
        public HistoryPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Any position other than 0 or 1 yields null.
                    return HistoryFragment.newInstance(exercise.workoutId);
                case 1:
                    return ExerciseFragment.newInstance(exercise.id);
                default:
                    return null;
            }
        }
    }
}
