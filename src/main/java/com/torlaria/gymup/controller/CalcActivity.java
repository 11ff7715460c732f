/*
 * Shows one calculator, chosen by the integer intent extra "mCalcNum", as a two-page pager with a
 * description page and a calculation page. Both pages are built from that same number. onCreate
 * reads the number, attaches the adapter, opens the calculation page and picks the toolbar
 * subtitle. The inner adapter reads the same calcNum field each time it builds a page.
 */
package com.torlaria.gymup.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torlaria.gymup.R;

/**
 * Активность для вызова калькуляторов.
 */
public class CalcActivity extends BaseActivity
{
    private final static String TAG = "gymup-" + CalcActivity.class.getSimpleName();
    /**
     * Calculator index read from the intent. It is -1 when the extra is absent; that value matches
     * no subtitle case and is still passed as-is to both page factories.
     */
    private int calcNum;

//=========================================== Override BaseActivity methods ==============================

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        calcNum = getIntent().getIntExtra("mCalcNum", -1);

        pagerAdapter = new CalcPagerAdapter(e(), new String[] {
                getString(R.string.title_description),
                getString(R.string.title_calculation)
        });
        viewPager.setAdapter(pagerAdapter);
        // Page 1 is the calculation page, so the activity opens on it rather than on the
        // description.
        viewPager.setCurrentItem(1);
        // Posted so the current page's fragment is looked up on a later main-thread pass, after
        // onCreate has returned, instead of right after the adapter is attached.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
            }
        });

        String toolbar_subtitle = null;
        // Only indexes 0 to 6 get a subtitle. Any other value leaves it null, and the toolbar then
        // has a title only.
        switch (calcNum) {
            case 0:
                toolbar_subtitle = getString(R.string.calcs_tv_calcName0);
                break;
            case 1:
                toolbar_subtitle = getString(R.string.calcs_tv_calcName1);
                break;
            case 2:
                toolbar_subtitle = getString(R.string.lm_calcIdealProportions);
                break;
            case 3:
                toolbar_subtitle = getString(R.string.calcs_tv_calcName3);
                break;
            case 4:
                toolbar_subtitle = getString(R.string.lm_calcStepSize);
                break;
            case 5:
                toolbar_subtitle = getString(R.string.calcs_tv_calcName5);
                break;
            case 6:
                toolbar_subtitle = getString(R.string.calc_lifeStyle_title);
                break;
        }
        setLayoutType(1);
        setNavigationMode(2);
        setTitles(getString(R.string.calculator), toolbar_subtitle);
    }

//=========================================== Helper classes ==========================

    public class CalcPagerAdapter extends BasePagerAdapter
    {
        public CalcPagerAdapter(FragmentManager fm, String[] titles)
        {
            super(fm, titles);
        }

        @Override
        public Fragment getItem(int position)
        {
            BaseFragment fragment = null;
            // Positions match the order of the two titles passed in onCreate: 0 is the description
            // and 1 is the calculation. Any other position returns null.
            switch (position) {
                case 0: // Описание
                    fragment = CalcDescriptionFragment.newInstance(calcNum);
                    break;
                case 1: // Вычисления
                    fragment = CalcFragment.newInstance(calcNum);
                    break;
            }
            return fragment;
        }
    }
}
