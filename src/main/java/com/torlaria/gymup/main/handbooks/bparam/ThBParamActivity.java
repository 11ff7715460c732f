/*
 * Shows one measured body parameter, either in an edit fragment or in a view fragment, and turns
 * that fragment's outcome into this activity's result. The id and a mode come from the launch
 * intent. The id decides whether a ThBParam is loaded, and the loaded object decides which
 * fragment is built. The mode decides whether a done action returns the id to the caller.
 */
package com.torlaria.gymup.main.handbooks.bparam;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Activity, содержащая в себе измеряемый параметр тела. Создается с передачей параметров
 * ID измеряемого параметра тела и режима (редактирование или только просмотр).
 * При успехе activity возвращает результат Activity.RESULT_OK.
 */
public class ThBParamActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ThBParamActivity.class.getSimpleName();

    /**
     * Stays null when no id extra is passed; besides choosing the fragment, it is read later by
     * the done listener.
     */
    private ThBParam bParam = null;  // редактируемый объект

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 stands for "no id"; mode is only ever compared with 1.
        long bParamId = getIntent().getLongExtra("th_bparam_id", -1);
        int mode = getIntent().getIntExtra("mode", -1);  // режим активити (редактирование или
        // просмотр)

        if (bParamId != -1) {
            bParam = new ThBParam(bParamId);
        }

        Fragment fragment = null;
        if (savedInstanceState != null)
            fragment = getSupportFragmentManager().a(fragmentContainer.getId());
        if (fragment == null) {
            // Only an existing, writable parameter gets the edit fragment. With no id, the view
            // fragment is built with -1.
            if (bParam == null || bParam.isReadOnly) {
                fragment = ThBParamViewFragment.newInstance(bParamId);
            } else {
                fragment = ThBParamEditFragment.newInstance(bParamId);
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            fragmentTransaction.b(fragmentContainer.getId(), fragment);
            fragmentTransaction.a();
        }
        // setting listeners to fragment
        if (fragment instanceof ThBParamViewFragment) {
            ((ThBParamViewFragment) fragment).setCallback(new ThBParamViewFragment.Callback() {
                @Override
                public void onCancel() {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onCreated(ThBParam bParam) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onUpdated(ThBParam bParam) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onDeleted(ThBParam bParam) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        setContentFragment(fragment);

        // In mode 1 the done action returns the id under the same key it was passed in. It relies
        // on an id having been passed, because it reads bParam.id.
        if (mode == 1) {
            setDoneListener(view -> {
                Intent intent = new Intent();
                intent.putExtra("th_bparam_id", bParam.id);
                setResult(RESULT_OK, intent);
                finish();
            });
        }
        setNavigationMode(3);
        setToolbarMode(2);
        setToolbarTitle(getString(R.string.thBodyParam_activity_title));
    }
}
