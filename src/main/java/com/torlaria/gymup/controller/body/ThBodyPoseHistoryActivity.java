/*
 * Shows the photo history of one body pose by hosting BodyPoseHistoryFragment for the id from the
 * intent. After recreation the restored fragment is reused rather than replaced. The pose is
 * loaded so that its name can serve as the subtitle; the photo viewer's history menu item opens
 * this screen with the key "th_bpose_id".
 */
package com.torlaria.gymup.controller.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.model.body.BodyPose;

/**
 * Активность для просмотра истории определённой позы.
 */
public class ThBodyPoseHistoryActivity extends BaseActivity implements View.OnClickListener {
	private static final String logTag = "gymup-" + ThBodyPoseHistoryActivity.class.getSimpleName();

	private BodyPose pose = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		long poseId = getIntent().getLongExtra( "th_bpose_id",-1 );
		// Loaded for its name in the subtitle; the fragment gets pose.id rather than the raw
		// extra.
		pose = new BodyPose(this, app.db, poseId);

		Fragment f = null;
		// With saved state the fragment manager has restored the history fragment, so only a fresh
		// start creates one.
		if ( savedInstanceState != null) {
			f = getSupportFragmentManager().findFragmentById(FragmentContainerIds.getId());
		}
		if ( f == null) {
			f = BodyPoseHistoryFragment.newInstance(pose.id);
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.replace(FragmentContainerIds.getId(), f);
			fTrans.commit();
		}
		setFragment(f);

		setNavigationMode(3);
		setToolbarMode(2);
		setTitleAndSubtitle(getString(R.string.thBodyPoseHistory_activity_title), pose.name);
	}
}
