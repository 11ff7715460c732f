/*
 * Shows one performed exercise in two tabs: the workout that owns it, and the exercise itself. The
 * screen opens on the exercise tab. The id arrives in EXTRA_WEXERCISE_ID and is loaded into
 * mWExercise before the pager adapter is created, because the adapter builds both fragments from
 * it.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.feature.training.presentation.wexercise.results.CustomPagerAdapter;

/**
 * Activity for show workout and exercise a wexercise
 */
public class WExerciseHistoryInfoActivity extends My3Activity {

    public static final String EXTRA_WEXERCISE_ID = "wExerciseId";

    private WExercise mWExercise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is -1 when the extra is absent.
        long wExerciseId = getIntent().getLongExtra(EXTRA_WEXERCISE_ID, -1);
        try {
            mWExercise = new WExercise(wExerciseId);
        } catch (Exception e) {
        	handleNoEntityException();
        	return;
        }

        mCustomPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(),
                new String[]{getString(R.string.msg_workout), getString(R.string.msg_exercise)});
        viewPager.setAdapter(mCustomPagerAdapter);
        // Position 1 is the exercise tab.
        viewPager.setCurrentItem(1);
        // The fragment lookup is posted, so it runs on a later UI pass after the pager has been
        // given its adapter.
        viewPager.post(() -> manageActivityByFragment(mCustomPagerAdapter.getFragmentByPosition(viewPager.getCurrentItem())));

        setVisibilityMode(VISIBILITY_MODE_VIEWPAGER_WITH_TABS);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.wExercise_executionHistory_title),
                DateUtils.getMyDate3(this, mWExercise.getOwner().startDateTime));
        // Toolbar hiding is enabled only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) allowToolbarHiding();
    }

    /**
     * An inner class so that getItem can read mWExercise from the enclosing activity.
     */
    public class AppSectionsPagerAdapter extends CustomPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm, String[] tabTitles) {
            super(fm, tabTitles);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow the tab title order: 0 is the owning workout by ownerId, 1 is this
            // exercise. Any other position yields null.
            switch (position) {
                case 0:
                    return WorkoutFragment.newInstance(mWExercise.ownerId);
                case 1:
                    return WExerciseFragment.newInstance(mWExercise.id);
            }
            return null;
        }
    }
}
