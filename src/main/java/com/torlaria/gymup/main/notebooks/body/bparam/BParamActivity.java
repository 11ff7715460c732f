/*
 * Hosts the body-parameter fragment full-screen and turns its outcome into an activity result.
 * Callers pass either a bParamId or a fixTime through the two factory intents. onCreate reads
 * both, using -1 as the absent value, and hands both to BParamFragment.newInstance. The fragment
 * is reused from the container after recreation and created otherwise. In both cases this activity
 * installs its listener, so every outcome finishes it.
 */
package com.torlaria.gymup.main.notebooks.body.bparam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class BParamActivity extends BaseActivity {
	private static final String TAG = "gymup-" + BParamActivity.class.getSimpleName();

	/**
	 * Stores the time under the "fixTime" key that onCreate reads; "bParamId" stays unset and so
	 * reads as -1.
	 */
	public static Intent newFixTimeIntent(Context context, long fixDate) {
		Intent intent = new Intent(context, BParamActivity.class);
		intent.putExtra("fixTime", fixDate);
		return intent;
	}

	public static Intent newBParamIntent(Context context, long bParamId) {
		Intent intent = new Intent(context, BParamActivity.class);
		intent.putExtra("bParamId", bParamId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long bParamId = getIntent().getLongExtra("bParamId", -1);
		long fixTime = getIntent().getLongExtra("fixTime", -1);
		BParam bParam = null;
		if (bParamId != -1) {
			bParam = new BParam(bParamId);
		}

		// find/create BParamFragment
		Fragment fragment = null;
		// After recreation the fragment manager has already restored the fragment into the
		// container, so building another here would give a second instance.
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}
		if (fragment == null) {
			fragment = BParamFragment.newInstance(bParamId, fixTime);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.b(fragmentContainer.getId(), fragment);
			ft.a();
		}
		((BParamFragment) fragment).setListener(new BParamFragment.BParamFragmentListener() {
			@Override
			public void onCancelled() {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

			@Override
			public void onBParamSaved(BParam bParam) {
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onBParamAdded(BParam bParam) {
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onBParamDeleted(BParam bParam) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		setMainFragment((Fragment) fragment);
		setDrawerSection(3);
		setNavigationMode(2);
		setHeader(getString(R.string.fixDayMeasure_activity_title));
	}

}
