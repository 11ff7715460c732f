/*
 * Hosts three tabs of results for one handbook exercise: history, progress and records.
 * AppSectionsPagerAdapter creates each tab's fragment for the exercise id taken from the intent.
 * onCreate loads the ThExercise first and stops early through handleNoEntityException if that
 * fails. Otherwise it sets up the pager, tabs and titles. The optional landmark extra is passed
 * only to the history and progress tabs.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.feature.training.presentation.wexercise.results.CustomPagerAdapter;

import timber.log.Timber;

/**
 * Кол-во вкладок фиксировано - 3.
 */
public class WExerciseResultsActivity extends My3Activity {
    public static final String EXTRA_TH_EXERCISE_ID = "th_exercise_id";
    public static final String EXTRA_LANDMARK = "landmark";

    private ThExercise mThExercise;
    private String mLandmark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is missing, and that id is then passed to ThExercise.
        long thExerciseId = getIntent().getLongExtra(EXTRA_TH_EXERCISE_ID, -1);
        // May be null when the caller sends no landmark; it is passed on unchanged.
        mLandmark = getIntent().getStringExtra(EXTRA_LANDMARK);

        try {
            mThExercise = new ThExercise(thExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            return;
        }

        /* Create the adapter that will return a fragment for each of
         * the three primary sections of the activity. */
        String[] tabTitles = {
                getString(R.string.wExercise_history_title),
                getString(R.string.wExercise_progress_title),
                getString(R.string.wExercise_records_title)
        };
        // The order of the titles must match the cases in getItem: 0 history, 1 progress, 2
        // records.
        mCustomPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), tabTitles);

        viewPager.setAdapter(mCustomPagerAdapter);
        // With a limit of 3 and only three pages, all tab fragments stay alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // Deferred with post so the pager has created its current fragment before it is handed to
        // manageActivityByFragment.
        viewPager.post(() -> manageActivityByFragment(mCustomPagerAdapter.getFragmentByPosition(viewPager.getCurrentItem())));

        setVisibilityMode(VISIBILITY_MODE_VIEWPAGER_WITH_TABS);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.wExercise_results_title), mThExercise.getBestName());
    }


    /**
     * Данный адаптер возвращает фрагмент соответствующий табу
     */
    public class AppSectionsPagerAdapter extends CustomPagerAdapter {
        public AppSectionsPagerAdapter(FragmentManager fm, String[] tabTitles) {
            super(fm, tabTitles);
        }

        @Override
        public Fragment getItem(int i) {
            // Any position other than 0, 1 or 2 yields null.
            switch (i) {
                case 0:
                    return WExerciseHistoryFragment.newInstance(mThExercise.id, mLandmark);
                case 1:
                    return WExerciseProgressFragment.newInstance(mThExercise.id, mLandmark);
                case 2:
                    return WExerciseRecordsFragment.newInstance(mThExercise.id);
            }
            return null;
        }
    }
}
