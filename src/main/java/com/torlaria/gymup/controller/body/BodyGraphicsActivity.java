/*
 * Shows a BodyGraphicsFragment built from the "fixday_id" extra, which is -1 when the extra is
 * missing. The fragment is created and added only when none is restored for the container; either
 * way it becomes the current fragment, followed by layout mode 3, navigation mode 2 and the charts
 * title.
 */
package com.torlaria.gymup.controller.body;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.y;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;

/**
 * Графики параметров тела
 */
public class BodyGraphicsActivity extends BaseActivity {
    private static final String TAG = "gymup-" + BodyGraphicsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long fixday_id = getIntent().getLongExtra("fixday_id", -1);

        m frag = null;
        if (savedInstanceState != null) {
            frag = e().a(fragmentContainer.getId());
        }
        if (frag == null) {
            frag = BodyGraphicsFragment.newInstance(fixday_id);

            y fragmentTransaction = e().a();
            fragmentTransaction.b(fragmentContainer.getId(), frag);
            fragmentTransaction.b();
        }

        setCurrentFragment(frag);
        setLayoutMode(3);
        setNavigationMode(2);
        setActivityTitle(getString(R.string.bodyGraphes_title));
    };
}
