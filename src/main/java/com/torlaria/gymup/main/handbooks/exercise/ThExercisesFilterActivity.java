/*
 * Hosts `ThExercisesFilterFragment` in the base activity's container, reusing the fragment found
 * there after recreation, then sets the navigation and home modes and the "filter" toolbar title.
 */
package com.torlaria.gymup.main.handbooks.exercise;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/** Экран фильтра упражнений. */
public class ThExercisesFilterActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "gymup-" + ThExercisesFilterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment f = null;
        if (savedInstanceState != null) {
            f = getSupportFragmentManager().a(container.getId());
        }
        // A new fragment is created only on first launch or when none was restored, so recreation
        // never adds a duplicate.
        if (f == null) {
            f = ThExercisesFilterFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().a();
            ft.b(container.getId(), f);
            ft.a();
        }
        setFragment(f);

        setHomeMode(3);
        setNavigationMode(2);
        setToolbarTitle(getString(R.string.filter));
    }
}
