/*
 * Shows the results of one exercise, identified by the th_exercise_id extra, in three pages
 * (execution history, progress and records), each built from the same id. The exercise's name,
 * loaded from the database by that id, is the subtitle.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.training.Equipment;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.TabsPagerAdapter;

/**
 Активити результатов по упражнению
 */
public class TrainingExerciseResultsActivity extends BaseActivity
{
	private static final String TAG = "gymup-" + TrainingExerciseResultsActivity.class.getSimpleName();

	private long exerciseId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		exerciseId = getIntent().getLongExtra("th_exercise_id", -1);

		pagerAdapter = new ResultsPagerAdapter(getSupportFragmentManager(), 
				new String[] {getString(R.string.execution_tab_history), getString(R.string.progress), 
				getString(R.string.records)});
		
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 keeps all three pages alive while swiping, so no fragment is rebuilt when
		// the user returns to it.
		viewPager.setOffscreenPageLimit(3);
		viewPager.post(new Runnable()
		{
			@Override
			public void run()
			{
				setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
			}
		});

		setLayoutMode(1);
		setHomeMode(2);
		showTitleWithSubtitle(getString(R.string.results), new Equipment (this, app.db, exerciseId).name);
	}
	
	public class ResultsPagerAdapter extends TabsPagerAdapter {
		
		public ResultsPagerAdapter(FragmentManager fm, String[] titles) {
			super (fm, titles);
		}

		@Override
		public Fragment getItem (int i)
		{
			switch (i)
			{
			case 0:
				return ResultsHistoryFragment.newInstance (exerciseId);
			case 1:
				return ResultsProgressFragment.newInstance (exerciseId);
			case 2:
				return ResultsRecordsFragment.newInstance (exerciseId);
			}
			return null;
		}
	}
}
