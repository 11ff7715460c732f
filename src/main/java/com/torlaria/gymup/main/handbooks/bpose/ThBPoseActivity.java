/*
 * Shows one body pose, either in an edit fragment or in a view fragment, and maps that fragment's
 * outcome to this activity's result. The id and a mode are read from the launch intent. A ThBPose
 * is loaded only when an id is given, and its read-only flag picks the fragment. In mode 1 a done
 * action returns the pose id to the caller.
 */
package com.torlaria.gymup.main.handbooks.bpose;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Activity, содержащая в себе позу тела. Создается с передачей параметров ID позы и режима
 * (редактирование или только просмотр).
 * При успехе activity возвращает результат Activity.RESULT_OK, в режиме редактирования - с extra
 * ID позы.
 */
public class ThBPoseActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ThBPoseActivity.class.getSimpleName();

    /**
     * Null when no id extra is passed; the done listener reads it later.
     */
    private ThBPose bPose = null;  // редактируемый объект

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no pose id was passed; mode is only compared with 1.
        long bPoseId = getIntent().getLongExtra("th_bpose_id", -1);
        int mode = getIntent().getIntExtra("mode", -1);  // режим активити (редактирование или
        // просмотр)

        if (bPoseId != -1) {
            bPose = new ThBPose(bPoseId);
        }

        Fragment fragment = null;
        if (savedInstanceState != null)
            fragment = getSupportFragmentManager().a(fragmentContainer.getId());
        if (fragment == null) {
            // The edit fragment is built only for an existing pose that is not read-only.
            // Otherwise the view fragment is built, with -1 when no id was given.
            if (bPose == null || bPose.isReadOnly) {
                fragment = ThBPoseViewFragment.newInstance(bPoseId);
            } else {
                fragment = ThBPoseEditFragment.newInstance(bPoseId);
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            fragmentTransaction.b(fragmentContainer.getId(), fragment);
            fragmentTransaction.a();
        }
        // setting listeners to fragment
        if (fragment instanceof ThBPoseViewFragment) {
            ((ThBPoseViewFragment) fragment).setCallback(new ThBPoseViewFragment.Callback() {
                @Override
                public void onCancel() {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onCreated(ThBPose bPose) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onUpdated(ThBPose bPose) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onDeleted(ThBPose bPose) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        setContentFragment(fragment);

        // Mode 1 returns the pose id under "th_bpose_id". It expects an id to have been passed,
        // since the listener reads bPose.id.
        if (mode == 1) {
            setDoneListener(view -> {
                Intent intent = new Intent();
                intent.putExtra("th_bpose_id", bPose.id);
                setResult(RESULT_OK, intent);
                finish();
            });
        }

        setNavigationMode(3);
        setToolbarMode(2);
        setToolbarTitle(getString(R.string.thBodyPose_activity_title));
    }
}
