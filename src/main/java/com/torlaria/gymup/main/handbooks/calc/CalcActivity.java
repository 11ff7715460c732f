/*
 * Hosts one calculator, chosen by the "calcNum" extra, which is passed straight to CalcFragment.
 * The fragment is built only when none is restored, and the toolbar always shows the same
 * calculator title.
 */
package com.torlaria.gymup.main.handbooks.calc;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Активити, которая содержит калькулятор.
 */
public class CalcActivity extends BaseActivity {
    private static final String TAG = "gymup-" + CalcActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra, -1 is passed to CalcFragment unchanged; this activity does not check the
        // value.
        int calcNum = getIntent().getIntExtra("calcNum", -1);

        Fragment fragment = null;
        if (savedInstanceState != null)
            fragment = getSupportFragmentManager().a(fragmentContainer.getId());
        if (fragment == null) {
            fragment = CalcFragment.newInstance(calcNum);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            fragmentTransaction.b(fragmentContainer.getId(), fragment);
            fragmentTransaction.a();
        }
        setContentFragment(fragment);

        setNavigationMode(3);
        setToolbarMode(2);
        // The title is fixed and does not depend on which calculator is shown.
        setToolbarTitle(getString(R.string.calculator));
    }
}
