/*
 * Hosts one BPhotoInfoAeFragment that either creates a body photo for a given pose and fix time or
 * edits an existing one, depending on which extras the two static builders put in the intent. The
 * fragment reports back through a listener, and the activity turns each report into RESULT_OK and
 * closes. Only after an add does it also return the new photo's id.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Activity for body's photo adding or editing.
 * Variants: add, edit.
 */
public class BPhotoActivity extends My3Activity {
	/**
	 * Result extra the caller reads after an add; it holds the new BPhoto's _id.
	 */
	public static final String ADDED_BPHOTO_ID = "addedBPhotoId";
	private static final String EXTRA_BPHOTO_ID = "bphoto_id";
	private static final String EXTRA_TH_BPOSE_ID = "thBPoseId";
	private static final String EXTRA_FIX_TIME = "fixTime";

	public static Intent getStartIntent_add(Context ctx, long fixTime, long thBPoseId) {
		Intent intent = new Intent(ctx, BPhotoActivity.class);
		intent.putExtra(EXTRA_TH_BPOSE_ID, thBPoseId);
		intent.putExtra(EXTRA_FIX_TIME, fixTime);
		return intent;
	}

	public static Intent getStartIntent_edit(Context ctx, long bPhotoId) {
		Intent intent = new Intent(ctx, BPhotoActivity.class);
		intent.putExtra(EXTRA_BPHOTO_ID, bPhotoId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 marks an absent extra: an add intent carries no EXTRA_BPHOTO_ID, so bPhotoId stays
		// -1, while an edit intent leaves the pose id and fix time at -1.
		long bPhotoId = getIntent().getLongExtra(EXTRA_BPHOTO_ID, -1);
		long thBPoseId = getIntent().getLongExtra(EXTRA_TH_BPOSE_ID, -1);
		long fixTime = getIntent().getLongExtra(EXTRA_FIX_TIME, -1);

		Fragment fragment = null;
		// After recreation the fragment manager has already restored the fragment into the
		// container, so it is looked up here instead of a second copy being added.
		if (savedInstanceState != null)
			fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
		if (fragment == null) {
			if (bPhotoId == -1) {
				fragment = BPhotoInfoAeFragment.newInstance_add(thBPoseId, fixTime);
			} else {
				fragment = BPhotoInfoAeFragment.newInstance_edit(bPhotoId);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(frameLayout.getId(), fragment); // replace container with fragment
			transaction.commit();
		}

		BPhotoInfoAeFragment bPhotoFrg = ((BPhotoInfoAeFragment) fragment);
		// Set on both the new and the restored path so the fragment reports to the current
		// activity instance.
		bPhotoFrg.setBPhotoListener(new BPhotoInfoAeFragment.BPhotoListener() {
			@Override
			public void onPhotoAdded(BPhoto bPhoto) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(ADDED_BPHOTO_ID, bPhoto._id);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}

			@Override
			public void onPhotoEdited(BPhoto bPhoto) {
				// An edit returns no data; the caller learns only that something changed.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		manageActivityByFragment(fragment);

		setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
		setHomeButtonMode(HOME_BUTTON_MODE_BACK);
		setTitles(getString(R.string.bPhoto_bodyPhoto_title));
	}
}
