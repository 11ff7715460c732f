/*
 * Shows one training program in four tabs: description, content, muscle analysis and posts. When
 * started in mode 1 for a program not yet chosen, it also lets the user pick the program. onCreate
 * loads the Program from the "th_program_id" extra, sets ProgramPagerAdapter on the inherited
 * viewPager and registers the current page's fragment with BaseActivity. The choose button returns
 * the program id to the caller as the activity result.
 */
package com.torlaria.gymup.controller.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.train.Program;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.BaseFragment;
import com.torlaria.gymup.controller.TabsPagerAdapter;

import java.util.List;

/**
 * This activity provides functions:
 *    - view a program
 *    - choose a program from all program
 * @see ProgramPagerAdapter
 */
public class ThProgramActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "gymup-" + ThProgramActivity.class.getSimpleName();

    private Program program;
    /**
     * 1 selects choose mode, and -1 means the extra was missing.
     */
    private int mode; // режим запуска

    /**
     * Passed on to the reviews tab, -1 when absent.
     */
    private long clickedPostId; // post_id

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nd_btn_choose: /* click on chooseButton */
                Intent intent = new Intent();
                // The caller receives the chosen program's id under "th_program_id" with
                // RESULT_OK.
                intent.putExtra("th_program_id", program.id);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long tPrId = getIntent().getLongExtra("th_program_id", -1);
        mode = getIntent().getIntExtra("mode", -1);
        clickedPostId = getIntent().getLongExtra("clicked_post_id", -1);
        boolean isFirstTabReviews = getIntent().getBooleanExtra("reviews_tab_by_default", false);

        program = new Program(this, app.database, tPrId);
        // The program is loaded before the adapter is built, because the pages and the titles
        // below read its id, name and exercise ids.
        program.load();

        pagerAdapter = new ProgramPagerAdapter(
                getSupportFragmentManager(),
                new String[]{
                        getString(R.string.dec_description),
                        getString(R.string.tpd_tab_content),
                        getString(R.string.analyzeMuscle),
                        getString(R.string.posts)});

        viewPager.setAdapter(pagerAdapter);
        if (isFirstTabReviews) {
            // Opens on the posts tab when the caller asks for reviews first.
            viewPager.setCurrentItem(ProgramPagerAdapter.PAGE_REVIEWS);
        }

        // Deferred with post so that the fragment lookup runs after onCreate returns, once the
        // pager has had a chance to create the page at the current position.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
            }
        });

        // The button appears only in choose mode and only for a program that is not already
        // chosen.
        if (mode == 1 && !program.isChosen) { // for choose mode
            chooseButton.setOnClickListener(this);
            chooseButton.setVisibility(View.VISIBLE);
        }

        setContentMode(2);
        setToolbarMode(2);
        setTitles(getString(R.string.program), program.name);
    }

    /**
     * Adapter responsible for the sequence of fragment (viewpager's pages).
     */
    public class ProgramPagerAdapter extends TabsPagerAdapter {
        final static int PAGE_DESCRIPTION = 0;
        final static int PAGE_CONTENT = 1;
        final static int PAGE_MUSCLE_ANALYZE = 2;
        private final static int PAGE_REVIEWS = 3;

        public ProgramPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = null;

            // Positions 0 to 3 match the order of the titles given to the constructor. Any other
            // position returns null.
            switch (position) {
                case PAGE_DESCRIPTION:
                    f = ProgramDescriptionFragment.newInstance(program.id, mode == 1);
                    break;
                case PAGE_CONTENT:
                    f = ProgramContentFragment.newInstance(program.id);
                    break;
                case PAGE_MUSCLE_ANALYZE:
                    // The List<Long> is unboxed into a long[] for MuscleAnalyzeFragment, keeping
                    // the program's exercise order.
                    List<Long> exersIds = program.getExerciseIds();
                    long[] exersIdsArray = new long[exersIds.size()];
                    int i = 0;
                    for (long id : exersIds) {
                        exersIdsArray[i++] = id;
                    }
                    f = MuscleAnalyzeFragment.newInstance(exersIdsArray, true);
                    break;
                case PAGE_REVIEWS:
                    f = ProgramReviewsFragment.newInstance(program.id, clickedPostId);
                    break;
            }
            return f;
        }
    }
}
