/*
 * Hosts one ThBPose screen in the inherited frame layout and picks its fragment from the entity
 * loaded by the EXTRA_TH_BPOSE_ID extra. With no id, or for an entry whose isAddedByUser flag is
 * set, it shows the editable ThBPoseInfoAeFragment and finishes with RESULT_OK once that fragment
 * reports an add, edit or delete. Otherwise it shows the read-only ThBPoseInfoFragment. When
 * EXTRA_MODE equals MODE_CHOOSE_THBPOSE, a bottom button returns the loaded entity's _id under
 * OUTINTARG_TH_BPOSE_ID.
 */
package com.torlaria.gymup.presentation.handbooks.bpose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import timber.log.Timber;

/**
 * Режимы:
 * 1) Просмотр - без параметра EXTRA_MODE. Info/InfoAE фрагменты.
 * 2) Выбор - с параметром MODE_CHOOSE_THBPOSE.
 * При нажатии на нижнюю кнопку отправляем resultCode и OUTINTARG_TH_BPOSE_ID.
 */
public class ThBPoseActivity extends My3Activity {

    /**
     * int
     */
    public static final String EXTRA_MODE = "mode";
    /**
     * long
     */
    public static final String EXTRA_TH_BPOSE_ID = "th_bpose_id";
    public static final int MODE_CHOOSE_THBPOSE = 1;
    /**
     * long
     */
    public static final String OUTINTARG_TH_BPOSE_ID = "th_bpose_id";

    /**
     * Stays null when no id extra was passed, and a null here is one of the two cases that select
     * the add/edit fragment.
     */
    private ThBPose mThBPose = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a missing extra in both reads. The id is forwarded unchanged to the fragments,
        // so -1 reaches ThBPoseInfoAeFragment and puts it in add mode.
        long thBPoseId = getIntent().getLongExtra(EXTRA_TH_BPOSE_ID, -1);
        int mode = getIntent().getIntExtra(EXTRA_MODE, -1);
        if (thBPoseId != -1) {
            try {
                mThBPose = new ThBPose(thBPoseId);
            } catch (NoEntityException e) {
                Timber.e(e);
                handleNoEntityException();
                // Returning here skips all fragment and title setup, because none of it can run
                // without the entity.
                return;
            }
        }

        Fragment fragment = null;
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of adding a second one on top.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            if (mThBPose == null || mThBPose.isAddedByUser) {
                fragment = ThBPoseInfoAeFragment.newInstance(thBPoseId);
            } else {
                fragment = ThBPoseInfoFragment.newInstance(thBPoseId);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }

        // This runs for both new and restored fragments. The listener is a plain field on the
        // fragment object, so a restored instance has none until it is set again here.
        if (fragment instanceof ThBPoseInfoAeFragment) {
            ((ThBPoseInfoAeFragment) fragment).setThBPoseListener(new ThBPoseInfoAeFragment.ThBPoseListener() {
                @Override
                public void onThBPoseAdded(@NonNull ThBPose item) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onThBPoseEdited(@NonNull ThBPose item) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onThBPoseDeleted(@NonNull ThBPose item) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }

        manageActivityByFragment(fragment);

        // For example, when launched with EXTRA_MODE 1 and id 5, tapping the button returns an
        // intent carrying 5.
        if (mode == MODE_CHOOSE_THBPOSE) {
            showBottomActionsButton(v -> {
                Intent i = new Intent();
                i.putExtra(OUTINTARG_TH_BPOSE_ID, mThBPose._id);
                setResult(Activity.RESULT_OK, i);
                finish();
            });
        }
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        setTitles(getString(R.string.thBPose_activity_title));
    }
}
