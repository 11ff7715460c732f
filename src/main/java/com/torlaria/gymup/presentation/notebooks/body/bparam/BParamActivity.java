package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Adding/editing parameter.
 * <p>
 * If bParamId provided then activity starts in edit mode,
 * otherwise in add mode.
 */
public class BParamActivity extends My3Activity {
    private static final String EXTRA_BPARAM_ID = "bParamId";
    private static final String EXTRA_FIX_TIME = "fixTime";
    private static final String EXTRA_TH_BPARAM_ID = "thBParamId";

    /**
     * @param bParamId bParam to edit
     * @return intent to start BParamActivity in edit mode
     */
    public static Intent getStartIntent_edit(Context context, long bParamId) {
        Intent intent = new Intent(context, BParamActivity.class);
        intent.putExtra(EXTRA_BPARAM_ID, bParamId);
        return intent;
    }

    /**
     * Intent to open activity in add mode.
     *
     * @param fixTime initial date-time of added bParam
     * @return intent to start BParamActivity in add mode
     */
    public static Intent getStartIntent_add(Context context, long fixTime) {
        // -1 means no initial body part, so the fragment opens the body-part chooser straight
        // away.
        return getStartIntent_add(context, fixTime, -1);
    }

    /**
     * Intent to open activity in add mode.
     *
     * @param fixTime     initial date-time of added bParam
     * @param thBParamId initial thBParam of added bParam
     * @return intent to start BParamActivity in add mode
     */
    public static Intent getStartIntent_add(Context context, long fixTime, long thBParamId) {
        Intent intent = new Intent(context, BParamActivity.class);
        intent.putExtra(EXTRA_FIX_TIME, fixTime);
        intent.putExtra(EXTRA_TH_BPARAM_ID, thBParamId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the edit intent sets EXTRA_BPARAM_ID. Its -1 default is what puts the fragment into
        // add mode.
        final long bParamId = getIntent().getLongExtra(EXTRA_BPARAM_ID, -1);
        final long fixTime = getIntent().getLongExtra(EXTRA_FIX_TIME, -1);
        final long thBParamId = getIntent().getLongExtra(EXTRA_TH_BPARAM_ID, -1);

        Fragment fragment;
        // On recreation the fragment manager has already restored the fragment. Reusing it avoids
        // stacking a second one over the first.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        } else {
            fragment = null;
        }
        if (fragment == null) {
            fragment = BParamInfoAeFragment.newInstance(bParamId, fixTime, thBParamId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }
        ((BParamInfoAeFragment) fragment).setBParamListener(new BParamInfoAeFragment.BParamListener() {
            @Override
            public void onBParamAdded(BParam newBparam) {
                // Add, edit and delete all return RESULT_OK and close the screen, so the caller
                // only has to reload its list.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onBParamEdited(BParam bParam) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onBParamDeleted(BParam bParam) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        manageActivityByFragment(fragment);

        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.bParam_measurements_title));
    }
}
