/*
 * Screen showing a muscle-load analysis for a set of exercise ids taken from the "array_thexid"
 * extra. All the analysis is left to a MuscleAnalyzeFragment. The isShowBackView flag defaults to
 * true when absent and is passed on unchanged.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.y;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;

/**
 * A {@link BaseActivity Activity} for displays an analyze of muscle load.
 */
public class MuscleAnalyzeActivity extends BaseActivity {
    private static final String TAG = "gymup-" + MuscleAnalyzeActivity.class.getSimpleName();


    /* CallBacks */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ProgramActivity fills this extra by converting program.getThExerciseIds() to a long
        // array.
        long[] thExIdArr = getIntent().getLongArrayExtra("array_thexid");
        boolean isShowBackView = getIntent().getBooleanExtra("isShowBackView", true);

        // 1. указываем основной фрагмент
        m fragment = null;
        // On recreation, the fragment found by the container id is reused, and a new one is
        // created only when none is found.
        if (savedInstanceState != null) { // попытка восстановления при смене конфигурации: rotation
            fragment = e().a(fragmentContainer.getId());
        }

        if (fragment == null) {
            fragment = MuscleAnalyzeFragment.newInstance(thExIdArr, isShowBackView);
            y ft = e().a();
            ft.b(fragmentContainer.getId(), fragment);
            ft.b();
        }
        setCurrentFragment(fragment);

        // 2. указываем режим работы тулбара
        setToolbarType(3);
        setToolbarMode(2);

        // 3. оформляем
        setToolbarTitle(getString(R.string.analyzeMuscle));
    }
}
