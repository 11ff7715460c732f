/*
 * Shows the history of one executed exercise in two pages: the exercise list of the training it
 * belongs to, and the exercise's own progress, opening on the second. The workout is loaded from
 * the workout_id extra, and its training date, formatted as day.month.year, becomes the subtitle.
 * Every listener callback here is empty, so the hosted fragments' calls have no effect on this
 * activity.
 */
package com.torlaria.gymup.controller.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.training.TrainingExercise;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.TabsPagerAdapter;
import com.torlaria.gymup.util.Prefs;

/**
 Активити для внутренней истории упражнения
 */
public class TrainingExerciseHistoryActivity extends BaseActivity implements ExercisesFragment.ExercisesListener, ExerciseProgressFragment.ExerciseHostListener
{
	private static final String TAG = "gymup-" + TrainingExerciseHistoryActivity.class.getSimpleName();

	private TrainingExercise workout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        long workout_id = getIntent().getLongExtra("workout_id", -1); // для уже существующего

        workout = new TrainingExercise (this, app.db, workout_id);

        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(),
				new String[] {getString(R.string.training), getString(R.string.exercise)});
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
		// Posted so the current fragment is taken from the pager after it has set up its pages.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
			}
		});
		setLayoutMode(1);
        setHomeMode(2);
        showTitleWithSubtitle(getString(R.string.executionHistory),
    			Prefs.formatDate(workout.getTraining().date, "dd.MM.yyyy"));
    }

	public class HistoryPagerAdapter extends TabsPagerAdapter {

		public HistoryPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm, titles);
		}

		@Override
		public Fragment getItem (int pos)
		{
			switch (pos)
			{
			case 0:
				// Passes the training id with -1 as the second argument, unlike page 1, which uses
				// the workout's own id.
				return ExercisesFragment.newInstance (workout.trainingId, -1);
			case 1:
				return ExerciseProgressFragment.newInstance (workout.id);
			}			
			return null;
		}
	}

	@Override
	public void onExercisesChanged() 
	{
	}
	@Override
	public void onExercisesLoaded() {}
	@Override
	public void onExerciseChanged() {}
	@Override
	public void onFinishClicked() {}
	@Override
	public void onPrevResultsClicked() {}
	@Override
	public void onRecordChanged() {}
	@Override
	public void onPeriodChanged(int oldTimer) {}
}
