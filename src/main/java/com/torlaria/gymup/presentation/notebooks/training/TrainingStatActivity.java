/*
 * Hosts TrainingStatFragment for a program and a day. The statistics cover either an explicit
 * start-to-end interval or one of the named DATES_TYPE_* ranges. The two getStartIntent overloads
 * write different extras, and onCreate picks the matching fragment factory by whether the
 * dates-type string is present. After setting up the screen, it may start a rating flow when the
 * config flag asks for one.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.RateManager;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

/**
 * Содержит TrainingStatFragment
 */
public class TrainingStatActivity extends My3Activity {
	/**
	 * These are the values that the second getStartIntent overload passes as the dates-type extra.
	 */
	public static final String DATES_TYPE_7_DAYS = "last7d";
	public static final String DATES_TYPE_30_DAYS = "last30d";
	public static final String DATES_TYPE_90_DAYS = "last90d";
	public static final String DATES_TYPE_THIS_MONTH = "thisM";
	public static final String DATES_TYPE_THIS_YEAR = "thisY";
	public static final String DATES_TYPE_LAST_MONTH = "lastM";
	public static final String DATES_TYPE_LAST_YEAR = "lastY";

	private static final String EXTRA_PROGRAM_ID = "programId";
	private static final String EXTRA_DAY_ID = "dayId";
	private static final String EXTRA_START_TIME = "startTime";
	private static final String EXTRA_END_TIME = "endTime";
	private static final String EXTRA_DATES_TYPE = "datesType";


	/**
	 * Intent for statistics over an explicit time interval.
	 */
	public static Intent getStartIntent(Context context, long programId, long dayId,
			long startTime, long endTime) {
		Intent intent = new Intent(context, TrainingStatActivity.class);
		intent.putExtra(EXTRA_PROGRAM_ID, programId);
		intent.putExtra(EXTRA_DAY_ID, dayId);
		intent.putExtra(EXTRA_START_TIME, startTime);
		intent.putExtra(EXTRA_END_TIME, endTime);
		return intent;
	}

	/**
	 * Intent for statistics over one of the DATES_TYPE_* ranges.
	 */
	public static Intent getStartIntent(Context context, long programId, long dayId, String datesType) {
		Intent intent = new Intent(context, TrainingStatActivity.class);
		intent.putExtra(EXTRA_PROGRAM_ID, programId);
		intent.putExtra(EXTRA_DAY_ID, dayId);
		intent.putExtra(EXTRA_DATES_TYPE, datesType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long programId = getIntent().getLongExtra(EXTRA_PROGRAM_ID, -1L);
		long dayId = getIntent().getLongExtra(EXTRA_DAY_ID, -1L);
		// Missing ids and times default to -1. The dates-type string is null when the interval
		// overload built the intent.
		long startTime = getIntent().getLongExtra(EXTRA_START_TIME, -1L);
		long endTime = getIntent().getLongExtra(EXTRA_END_TIME, -1L);
		String datesType = getIntent().getStringExtra(EXTRA_DATES_TYPE);

		Fragment fragment = null;
		// On recreation the restored fragment is reused instead of being replaced.
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(frameLayout.getId());
		}
		if (fragment == null) {
			// A null dates type selects the interval factory, so an intent from the interval
			// overload is always paired with the start and end times it carries.
			fragment = (datesType == null) ?
					TrainingStatFragment.newInstance(programId, dayId, startTime, endTime) :
					TrainingStatFragment.newInstance(programId, dayId, datesType);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(frameLayout.getId(), fragment);
			ft.commit();
		}

		setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT);
		setHomeButtonMode(HOME_BUTTON_MODE_BACK);
		setTitles(getString(R.string.action_statistic));

		// The rating flow, tagged "trainingStat", is requested only when ConfigManager enables it
		// for this screen, and only after the title and layout are set.
		if (ConfigManager.INSTANCE.getRateAfterOpenTrainingStat()) {
			RateManager.INSTANCE.startRatingFlowIfNecessary(this, "trainingStat", false);
		}
	}
}
