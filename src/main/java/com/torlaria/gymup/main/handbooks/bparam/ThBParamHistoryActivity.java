/*
 * Shows the history of one measured body parameter. The id comes from the intent built by
 * newIntent, and a ThBParam is loaded from it to supply both the fragment's id and the parameter's
 * name for the toolbar subtitle. A restored fragment is reused instead of a new one being built.
 */
package com.torlaria.gymup.main.handbooks.bparam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Активити, которая содержит историю измеряемого параметра тела.
 */
public class ThBParamHistoryActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ThBParamHistoryActivity.class.getSimpleName();

    /**
     * Puts the id under "th_bparam_id", the key onCreate reads.
     */
    public static Intent newIntent(Context context, long bParamId) {
        Intent intent = new Intent(context, ThBParamHistoryActivity.class);
        intent.putExtra("th_bparam_id", bParamId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long bparamId = getIntent().getLongExtra("th_bparam_id", -1);
        // A missing extra gives -1, and that value is passed to the constructor as is.
        ThBParam bParam = new ThBParam(bparamId);

        Fragment fragment = null;
        if (savedInstanceState != null)
            fragment = getSupportFragmentManager().a(fragmentContainer.getId());
        if (fragment == null) {
            // The fragment receives the id read back from the loaded object, not the raw extra.
            fragment = ThBParamHistoryFragment.newInstance(bParam.id);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            fragmentTransaction.b(fragmentContainer.getId(), fragment);
            fragmentTransaction.a();
        }
        setContentFragment(fragment);

        setNavigationMode(3);
        setToolbarMode(2);
        // The parameter's name is shown as the toolbar subtitle under the history title.
        setToolbarTitle(
                getString(R.string.bParamHistory_toolbar_title),
                bParam.name);
    }
}
