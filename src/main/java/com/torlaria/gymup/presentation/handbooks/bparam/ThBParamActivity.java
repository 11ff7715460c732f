/*
 * Shows one theoretical body parameter. Standard entries use a read-only info fragment, while
 * user-added entries and new ones (no id) use an add/edit fragment, whose add, edit and delete
 * events all close the screen with RESULT_OK. In choose mode, a bottom button returns the shown
 * parameter's id to the caller. The parameter is loaded before any fragment work, and a missing
 * entity ends onCreate early.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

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
 * Activity that displays the description of the theoretical bodyParameter.
 *
 * Receives:
 * - {@link #EXTRA_THBPARAM_ID ID theoretical bodyParam)}.
 *
 * Must return:
 * - {@link #OUTINTARG_THBPARAM_ID the ID of the chosen theoretical bodyParam}
 * in the {@link Intent} (Must be in selection mode).
 */
public class ThBParamActivity extends My3Activity {

    /**
     * The result extra and the input extra share the same key string "th_bparam_id".
     */
    public static final String OUTINTARG_THBPARAM_ID = "th_bparam_id";
    public static final int MODE_CHOOSE_THBPARAM = 1;
    public static final String EXTRA_THBPARAM_ID = "th_bparam_id";
    public static final String EXTRA_MODE = "mode";

    /**
     * Stays null when no id was passed, which is the case that selects the add/edit fragment.
     */
    private ThBParam mThBParam = null;//theoretical bodyParam which information is being displayed


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long thBParamId = getIntent().getLongExtra(EXTRA_THBPARAM_ID, -1);
        // Any value other than MODE_CHOOSE_THBPARAM, including the -1 default, only shows the
        // parameter, without the choose button.
        int mode = getIntent().getIntExtra(EXTRA_MODE, -1); // -1 - simple show

        // An id of -1 skips loading. A failed load is logged and handed to the base activity, and
        // returning here skips fragment setup for a parameter that does not exist.
        if (thBParamId != -1) {
            try {
                mThBParam = new ThBParam(thBParamId);
            } catch (NoEntityException e) {
                Timber.e(e);
                handleNoEntityException();
                return;
            }
        }

        Fragment f = null;
        if (savedInstanceState != null) {
            f = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }

        if (f == null) {
            // For standard and user added bodyParams different fragments
            if (mThBParam == null || mThBParam.isAddedByUser) {
                f = ThBParamInfoAeFragment.newInstance(thBParamId);
            } else {
                f = ThBParamInfoFragment.newInstance(thBParamId);
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(frameLayout.getId(), f);
            ft.commit();
        }
        // Attached again even when the fragment was restored, since the listener object is not
        // kept in saved state; every outcome reports RESULT_OK without data.
        if (f instanceof ThBParamInfoAeFragment) {
            ((ThBParamInfoAeFragment) f).setThBParamListener(new ThBParamInfoAeFragment.ThBParamListener() {
                @Override
                public void onThBParamAdded(ThBParam thBParam) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onThBParamEdited(ThBParam thBParam) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onThBParamDeleted(ThBParam thBParam) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        manageActivityByFragment(f);

        // The button returns the loaded parameter's id, so choose mode needs a non-null mThBParam,
        // that is, a real id in the intent.
        if (mode == MODE_CHOOSE_THBPARAM) { // choose theoretical bodyParam
            showBottomActionsButton(view -> {
                Intent intent = new Intent();
                intent.putExtra(OUTINTARG_THBPARAM_ID, mThBParam._id);
                setResult(RESULT_OK, intent);
                finish();
            });
        }

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.thBParam_activity_title));
    }
}
