/*
 * Shows the photo history of one body pose, reusing the body photos fragment from the notebooks
 * section. newIntent stores the pose id, and onCreate reads it back, builds the fragment from it
 * and loads a ThBPose only to put the pose name in the toolbar. After recreation the fragment
 * already in the container is kept.
 */
package com.torlaria.gymup.main.handbooks.bpose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.notebooks.body.bphoto.BodyPhotosFragment;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Activity, содержащая историю позы тела.
 */
public class ThBPoseHistoryActivity extends BaseActivity {
    private static final String TAG = "gymup-" + ThBPoseHistoryActivity.class.getSimpleName();

    /**
     * Stores the id under "th_bpose_id", the key onCreate reads back.
     */
    public static Intent newIntent(Context context, long bPoseId) {
        Intent intent = new Intent(context, ThBPoseHistoryActivity.class);
        intent.putExtra("th_bpose_id", bPoseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long bPoseId = getIntent().getLongExtra("th_bpose_id", -1);
        // Loaded only for its name; with no extra the id passed is -1.
        ThBPose bPose = new ThBPose(bPoseId);

        Fragment fragment = null;
        if (savedInstanceState != null)
            fragment = getSupportFragmentManager().a(fragmentContainer.getId());
        if (fragment == null) {
            // Takes the raw extra id, unlike the parameter history, which uses the loaded object's
            // id.
            fragment = BodyPhotosFragment.newInstance(bPoseId);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            fragmentTransaction.b(fragmentContainer.getId(), fragment);
            fragmentTransaction.a();
        }
        setContentFragment(fragment);

        setNavigationMode(3);
        setToolbarMode(2);
        setToolbarTitle(
                getString(R.string.thBodyPoseHistory_activity_title),
                bPose.name);
    }
}
