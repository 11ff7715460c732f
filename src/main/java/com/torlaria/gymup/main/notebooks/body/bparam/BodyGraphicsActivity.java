/*
 * Shows the body graphics fragment, optionally tied to one fix date passed as "fix_date" (-1 when
 * absent). The fragment is reused after recreation or created once with that date. The header gets
 * a formatted date subtitle only when a date was given.
 */
package com.torlaria.gymup.main.notebooks.body.bparam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import common.lib.core.utils.DateUtils;

import com.torlaria.gymup.R;
import com.torlaria.gymup.view.BaseActivity;

public class BodyGraphicsActivity extends BaseActivity {
	private static final String TAG = "gymup-" + BodyGraphicsActivity.class.getSimpleName();

	public static Intent newFixDateIntent(Context context, long fixDate) {
		Intent intent = new Intent(context, BodyGraphicsActivity.class);
		intent.putExtra("fix_date", fixDate);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long fixDate = getIntent().getLongExtra("fix_date", -1);

		// find/create Fragment
		Fragment fragment = null;
		// Only after recreation can the container already hold the restored fragment; on a first
		// start it is built from the fix date.
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
		}
		if (fragment == null) {
			fragment = BodyGraphicsFragment.newInstance(fixDate);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.b(fragmentContainer.getId(), fragment);
			ft.a();
		}

		setMainFragment(fragment);
		setDrawerSection(3);
		setNavigationMode(2);
		// With fixDate -1 the subtitle is null, so no bogus date is formatted from -1.
		setHeader(getString(R.string.bodyGraphes_title),
				(fixDate!=-1) ? DateUtils.formatDate(this, fixDate) : null);
	}

}
