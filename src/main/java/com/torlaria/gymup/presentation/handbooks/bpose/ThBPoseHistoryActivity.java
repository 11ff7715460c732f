/*
 * Shows the photo history of one ThBPose. It loads the entity named by the id extra, places a
 * BPhotosFragment for that id in the frame layout, and titles the screen with the entity's name.
 * Callers build the launch intent with the static getIntent so the extra key matches.
 */
package com.torlaria.gymup.presentation.handbooks.bpose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotosFragment;

import timber.log.Timber;

public class ThBPoseHistoryActivity extends My3Activity {

    /**
     * This key is private, so getIntent(Context, long) is the only way callers can set the id.
     */
    private static final String INTARG_TH_BPOSE_ID = "th_bpose_id";

    /**
     * Вернет интент для запуска данной активности
     *
     * @param context context
     * @param thBPoseId thBPoseId
     * @return Intent
     */
    public static Intent getIntent(Context context, long thBPoseId) {
        Intent i = new Intent(context, ThBPoseHistoryActivity.class);
        i.putExtra(INTARG_TH_BPOSE_ID, thBPoseId);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The entity is loaded before any fragment work. A failed load ends setup early through
        // handleNoEntityException, and no fragment is added.
        long thBPoseId = getIntent().getLongExtra(INTARG_TH_BPOSE_ID, -1);
        ThBPose thBPose;
        try {
            thBPose = new ThBPose(thBPoseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            return;
        }

        Fragment fragment = null;
        // On recreation the restored fragment is reused rather than adding another.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
        }
        if (fragment == null) {
            fragment = BPhotosFragment.newInstance(thBPoseId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(frameLayout.getId(), fragment);
            ft.commit();
        }

        manageActivityByFragment(fragment);
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
        setHomeButtonMode(HOME_BUTTON_MODE_BACK);
        // thBPose.name is needed for the subtitle, which is why the entity is loaded even though
        // the fragment only takes the id.
        setTitles(getString(R.string.bPhoto_photoHistory_title), thBPose.name);
    }
}
