/*
 * Opens the body-photo fragment either to edit an existing photo by "bphoto_id" or to add one for
 * a pose at a fix time ("thBPoseId", "fixTime"). onCreate picks the fragment variant from whether
 * bphoto_id is present. It reuses a restored fragment after recreation and attaches a listener
 * that maps each outcome to an activity result. Only an added photo returns data: its id in the
 * "addedBPhotoId" extra.
 */
package com.torlaria.gymup.main.notebooks.body.bphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class BPhotoActivity extends BaseActivity {
	private static final String TAG = "gymup-" + BPhotoActivity.class.getSimpleName();

	public static Intent newBPhotoIntent(Context ctx, long bPhotoId) {
		Intent intent = new Intent(ctx, BPhotoActivity.class);
		intent.putExtra("bphoto_id", bPhotoId);
		return intent;
	}

	/**
	 * Leaves "bphoto_id" unset, so onCreate sees -1 and builds the add-for-pose fragment.
	 */
	public static Intent newPoseBPhotoIntent(Context ctx, long fixTime, long thBPoseId) {
		Intent intent = new Intent(ctx, BPhotoActivity.class);
		intent.putExtra("thBPoseId", thBPoseId);
		intent.putExtra("fixTime", fixTime);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long bPhotoId = getIntent().getLongExtra("bphoto_id", -1);
		long thBPoseId = getIntent().getLongExtra("thBPoseId", -1);
		long fixTime = getIntent().getLongExtra("fixTime", -1);
		BPhoto bPhoto = null;
		if (bPhotoId != -1) {
			bPhoto = new BPhoto(bPhotoId);
		}

		// find/create Fragment
		Fragment fragment = null;
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}
		if (fragment == null) {
			// A -1 id means there is no existing photo: newPoseBPhotoIntent(ctx, t, 5) reaches
			// newInstance(5, t), while newBPhotoIntent(ctx, 12) reaches newInstance(12).
			if (bPhotoId == -1) {
				fragment = BPhotoFragment.newInstance(thBPoseId, fixTime);
			} else {
				fragment = BPhotoFragment.newInstance(bPhotoId);
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.b(fragmentContainer.getId(), fragment);
			ft.a();
		}
		((BPhotoFragment) fragment).setListener(new BPhotoFragment.BPhotoFragmentListener() {
			@Override
			public void onCancelled() {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

			@Override
			public void onBPhotoSaved(BPhoto bPhoto) {
				setResult(Activity.RESULT_OK);
				finish();
			}

			// Callers that need the new photo read its id from the "addedBPhotoId" extra of the
			// RESULT_OK intent.
			@Override
			public void onBPhotoAdded(BPhoto bPhoto) {
				Intent i = new Intent();
				i.putExtra("addedBPhotoId", bPhoto.id);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

		setMainFragment((Fragment) fragment);
		setDrawerSection(3);
		setNavigationMode(2);
		setHeader(getString(R.string.fixDayPhoto_activity_title));
	}

}
