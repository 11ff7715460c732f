/*
 * Shows the measurement history of one theoretical body parameter. It loads the parameter by the
 * id in its start intent and hosts a ThBParamHistoryFragment for it, unless one was restored. The
 * screen is titled with the history label and the parameter's name. A failed load is logged and
 * passed to the base activity's handler before any fragment is added.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

/**
 * Activity that is used to display history of bodyParams for the theoretical bodyParam
 */
public class ThBParamHistoryActivity extends My3Activity {

    private static final String EXTRA_TH_BPARAM_ID = "th_bparam_id";


    public static Intent getIntent(Context context, long thBParamId) {
        Intent intent = new Intent(context, ThBParamHistoryActivity.class);
        intent.putExtra(EXTRA_TH_BPARAM_ID, thBParamId);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long thBParamId = getIntent().getLongExtra(EXTRA_TH_BPARAM_ID, -1);

        ThBParam thParam;
        try {
            thParam = new ThBParam(thBParamId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            return;
        }

        // Reuses a fragment restored after recreation instead of stacking a new one on top.
        Fragment f = null;
        if (savedInstanceState != null) {
            f = getSupportFragmentManager()
                    .findFragmentById(frameLayout.getId());
        }
        if (f == null) {
            // Passes the loaded entity's id, so the fragment looks up the same parameter again on
            // its own.
            f = ThBParamHistoryFragment.newInstance(thParam._id);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(frameLayout.getId(), f);
            ft.commit();
        }
        manageActivityByFragment(f);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.bParamHistory_toolbar_title),
                thParam.name);

    }
}
