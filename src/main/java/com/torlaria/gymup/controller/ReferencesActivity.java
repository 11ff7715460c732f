/*
 * Hosts the reference handbooks in one of two ways, chosen by the "mode" extra. With mode -1, the
 * default, a pager shows four tabs (exercises, programs, calculators, other) kept in step with the
 * drawer: drawer items move the pager, and page changes select the matching drawer item through
 * selectTab. Any other mode places a single fragment in the container, picked by the mode number,
 * with title, subtitle and navigation mode set per case. In both ways the fragment on screen is
 * passed to setCurrentFragment, deferred until after setup for the pager.
 */
package com.torlaria.gymup.controller;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.y;
import android.support.v4.h.aw;
import android.view.Gravity;
import android.view.MenuItem;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.body.ThBodyParamsFragment;
import com.torlaria.gymup.controller.body.ThBodyPosesFragment;
import com.torlaria.gymup.controller.train.ExercisesFragment;
import com.torlaria.gymup.controller.train.ProgramsFragment;

/**
 * Справочник.
 * Может быть запущена в двух режимах: <p>
 * 1. mode == -1 - запуск просмотра всех детальных справочников. <p>
 * 2. Запуск просмотра одного детального справочника из любого фрагмента.
 */
public class ReferencesActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ReferencesActivity.class.getSimpleName();
    /**
     * Read once from the "mode" extra in onCreate; a(MenuItem) checks it so the four tab items act
     * only in pager mode.
     */
    private int run_mode;


    @Override
    public boolean a(MenuItem item) {
        boolean result = true;
        // In single-fragment modes every item goes to the base handler. In mode -1 the four
        // reference items set pager page 0 to 3 and call drawerLayout.f(Gravity.START), and any
        // other item falls through to super.
        switch (run_mode) {
            case -1:
                switch (item.getItemId()) {
                    case R.id.nav_reference_exercises:
                        viewPager.setCurrentItem(0);
                        drawerLayout.f(Gravity.START);
                        break;
                    case R.id.nav_reference_programs:
                        viewPager.setCurrentItem(1);
                        drawerLayout.f(Gravity.START);
                        break;
                    case R.id.nav_reference_calculators:
                        viewPager.setCurrentItem(2);
                        drawerLayout.f(Gravity.START);
                        break;
                    case R.id.nav_reference_other:
                        viewPager.setCurrentItem(3);
                        drawerLayout.f(Gravity.START);
                        break;
                    default:
                        result = super.a(item);
                        break;
                }
                break;

            default:
                result = super.a(item);
                break;
        }
        return result;
    };

    /**
     * Maps a pager index to its drawer item id, the inverse of the switch in a(MenuItem); an index
     * outside 0 to 3 passes -1 to selectNavItem.
     */
    private void selectTab(int tabNumber) {
        switch(tabNumber) {
            case 0: selectNavItem(R.id.nav_reference_exercises); break;
            case 1: selectNavItem(R.id.nav_reference_programs); break;
            case 2: selectNavItem(R.id.nav_reference_calculators); break;
            case 3: selectNavItem(R.id.nav_reference_other); break;
            default: selectNavItem(-1); break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, so a plain launch opens the tabbed view.
        run_mode = getIntent().getIntExtra("mode", -1);
        int default_tab = getIntent().getIntExtra("default_tab", 0);  // only for mode -1

        if (run_mode == -1) {
            setLayoutMode(2);
            setNavigationMode(1);
            setActivityTitle(getString(R.string.handbooks));

            // Titles are in the same order as the positions built in ReferencesPagerAdapter.a, so
            // title i labels fragment i.
            pagerAdapter = new ReferencesPagerAdapter(
                    e(),
                    new String[] {
                            getString(R.string.hbs_tab_exercises),
                            getString(R.string.programs),
                            getString(R.string.hbs_tab_calcs),
                            getString(R.string.references_other_title) });
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(default_tab);
            // slide tabs handler
            selectTab(default_tab);
            // Attached after the initial selectTab call above. From then on only the b(int)
            // callback does work, passing the new position to selectTab; for position 2 that
            // selects nav_reference_calculators.
            viewPager.a(new aw.f() {
                @Override
                public void a(int position) {
                }
                @Override
                public void a(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void b(int position) {
                    selectTab(position);
                }
            });

            // Posted so the lookup runs after onCreate returns rather than during setup; it then
            // reads the fragment for whatever page is current.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });

        } else {
            // Single-fragment path. Modes 0, 1, 3 and 4 use navigation mode 3 and pass 1 to
            // newInstance; modes 5, 6 and 7 use navigation mode 2, with 6 and 7 passing -1 to the
            // same body fragments used by 3 and 4.
            setLayoutMode(3);
            m fragment = null;
            if (savedInstanceState != null) {
                fragment = e().a(fragmentContainer.getId());
            }
            if (fragment == null) {
                // Only modes 0, 1 and 3 to 7 create a fragment; for any other value fragment stays
                // null and the add below is skipped.
                switch (run_mode) {
                    case 0:
                        setNavigationMode(3);
                        setTitleAndSubtitle(
                                getString(R.string.references_reference_title),
                                getString(R.string.hbs_tab_exercises));
                        fragment = ExercisesFragment.newInstance(1);
                        break;
                    case 1:
                        setNavigationMode(3);
                        setTitleAndSubtitle(
                                getString(R.string.references_reference_title),
                                getString(R.string.programs));
                        fragment = ProgramsFragment.newInstance(1);
                        break;
                    case 3:
                        setNavigationMode(3);
                        setTitleAndSubtitle(
                                getString(R.string.references_reference_title),
                                getString(R.string.hbs_tab_bparams));
                        fragment = ThBodyParamsFragment.newInstance(1);
                        break;
                    case 4:
                        setNavigationMode(3);
                        setTitleAndSubtitle(
                                getString(R.string.references_reference_title),
                                getString(R.string.reference_bodyPoses_title));
                        fragment = ThBodyPosesFragment.newInstance(1);
                        break;

                    case 5:
                        setNavigationMode(2);
                        setTitleAndSubtitle(
                                getString(R.string.references_reference_title),
                                getString(R.string.reference_sportFacts_title));
                        fragment = SportFactsFragment.newInstance();
                        break;
                    case 6:
                        setNavigationMode(2);
                        setTitleAndSubtitle(
                                getString(R.string.references_reference_title),
                                getString(R.string.hbs_tab_bparams));
                        fragment = ThBodyParamsFragment.newInstance(-1);
                        break;
                    case 7:
                        setNavigationMode(2);
                        setTitleAndSubtitle(
                                getString(R.string.references_reference_title),
                                getString(R.string.thbposes));
                        fragment = ThBodyPosesFragment.newInstance(-1);
                        break;
                }
                if (fragment != null) {
                    y fragmentTransaction = e().a();
                    fragmentTransaction.b(fragmentContainer.getId(), fragment);
                    fragmentTransaction.b();
                }
            }
            // On restore this is the fragment found in the container; otherwise it is the one just
            // created.
            setCurrentFragment(fragment);
        }
    }

    /*
        Адаптер ViewPager для управления фрагментами справочников.
     */
    public class ReferencesPagerAdapter extends TabsPagerAdapter {

        public ReferencesPagerAdapter(r fm, String[] tabTitles) {
            super(fm, tabTitles);
        }

        /**
         * Builds a new fragment for each position 0 to 3, matching the tab title order; any other
         * position returns null.
         */
        @Override
        public m a(int position) {
            m item = null;
            switch (position) {
                case 0:
                    item = new ExercisesFragment();
                    break;
                case 1:
                    item = new ProgramsFragment();
                    break;
                case 2:
                    item = new CalculatorsFragment();
                    break;
                case 3:
                    item = new ReferencesOtherFragment();
                    break;
            }
            return item;
        }
    }
}
