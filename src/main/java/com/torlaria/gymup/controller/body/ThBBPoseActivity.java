/*
 * Displays one body pose on two tabs, a description and its photo history, using the pager and
 * toolbar set up by the MainActivity base class. onCreate builds the pose from the "th_bpose_id"
 * extra, attaches an adapter that gives each tab fragment the same pose id, and registers the
 * visible fragment once the pager is laid out. Launched with mode 1, it also shows a choose button
 * that returns the pose id to the caller with RESULT_OK and closes.
 */
package com.torlaria.gymup.controller.body;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.body.BodyPose;
import com.torlaria.gymup.controller.MainActivity;
import com.torlaria.gymup.controller.TabPagerAdapter;

/**
 * Activity for a body pose - description and photo history
 */
public class ThBBPoseActivity extends MainActivity implements View.OnClickListener, BodyPosesFragment.PoseChangeListener {
    /**
     * Loaded once in onCreate; both tab fragments and the choose result read its id.
     */
    private BodyPose pose;

    /* ---------------------- callbacks ----------------------- */

    @Override
    public void refresh() {
        /* void */
    }


    /**
     * Only the choose button is handled here; every other click goes to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nd_btn_choose:
                Intent intent = new Intent();
                intent.putExtra("th_bpose_id", pose.id);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                super.onClick(v);
                break;
        }
    }


    /* ---------------------- overrides ----------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both default to -1 when the extras are missing, so any mode other than 1 leaves the
        // choose button untouched.
        long poseId = getIntent().getLongExtra("th_bpose_id", -1);
        int mode = getIntent().getIntExtra("mode", -1);

        pose = new BodyPose(context, db, poseId);

        // Tab order here must match the positions in PoseTabsAdapter.getItem: 0 description, 1
        // history.
        pagerAdapter = new PoseTabsAdapter(getSupportFragmentManager(),
                new String[]{getString(R.string.description), getString(R.string.bphotos_history)});
        viewPager.setAdapter(pagerAdapter);

        // once the pager is laid out, register the fragment of the current tab (0 - description, 1 - photo history)
        viewPager.post(new Runnable() {
            public void run() {
                setCurrentFragment(pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem()));
            }
        });

        if (mode == 1) {
            chooseButton.setOnClickListener(this);
            chooseButton.setVisibility(View.VISIBLE);
        }

        setHomeMode(1);
        setOptionsMode(2);
        setTitleAndSubtitle(getString(R.string.poseBB), pose.name);
    }


    /* ---------------------- inner class ---------------------- */

    public class PoseTabsAdapter extends TabPagerAdapter {

        public PoseTabsAdapter(FragmentManager fm, String[] tabTitles) {
            super(fm, tabTitles);
        }

        /**
         * Only positions 0 and 1 are expected because the adapter gets two titles; any other
         * position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = null;

            switch (position) {
                case 0:
                    fragment = new PoseDescriptionFragment();
                    args = new Bundle();
                    args.putLong("th_bpose_id", pose.id);
                    fragment.setArguments(args);
                    break;

                case 1:
                    fragment = new PoseHistoryFragment();
                    args = new Bundle();
                    args.putLong("th_bpose_id", pose.id);
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }
    }

} // end of class
