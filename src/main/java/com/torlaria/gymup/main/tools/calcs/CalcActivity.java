/*
 * Shows one calculator, chosen by an int extra from the launching intent. A fresh start puts a new
 * CalculatorFragment in the inherited container. A recreated activity goes through the saved-state
 * branch first. The toolbar gets the calculator title.
 */
package com.torlaria.gymup.main.tools.calcs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;

import baseui.BaseSingleFragmentActivity;

import calculators.CalculatorFragment;

public class CalcActivity extends BaseSingleFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra this is -1, and it is passed to CalculatorFragment.newInstance
        // unchanged.
        int calcNum = getIntent().getIntExtra("calcNum", -1);

        Fragment iFragment = null;
        // Only a recreated activity (non-null savedInstanceState) takes this branch. On a fresh
        // start iFragment stays null, so a new fragment is always built below.
        if (savedInstanceState != null) {
            iFragment = getSupportFragmentManager().e0(fragmentContainer.getId());
        }
        if (iFragment == null) {
            iFragment = CalculatorFragment.newInstance(calcNum);
            FragmentTransaction fm = getSupportFragmentManager().l();
            fm.r(fragmentContainer.getId(), iFragment);
            fm.i();
        }
        setMainFragment(iFragment);

        setToolbarMode(3);
        setLayoutMode(2);
        setToolbarTitle(getString(R.string.calc_calculator_title));
    }
}
