/*
 * Hosts one CalcFragment for the calculator number given in EXTRA_CALC_NUM, inside the frame
 * layout of the My3Activity base, with a back-style home button and the calculator title.
 */
package com.torlaria.gymup.presentation.tools.calcs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

public class CalcActivity extends My3Activity {
    // extras
    public static final String EXTRA_CALC_NUM = "calcNum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes -1 when the starting intent has no number. It is handed on to CalcFragment
        // unchanged.
        int calcNum = getIntent().getIntExtra(EXTRA_CALC_NUM, -1);

        Fragment globalFragment = null;
        // After recreation the fragment manager has already restored the fragment. Looking it up
        // here avoids adding a second copy, and a new one is created only when none is found.
        if (null != savedInstanceState) {
            globalFragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (globalFragment == null) {
            globalFragment = CalcFragment.newInstance(calcNum);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(frameLayout.getId(), globalFragment);
            transaction.commit();
        }
        manageActivityByFragment(globalFragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.calc_calculator_title));
    }
}
