/*
 * Runs an interval timer from settings passed in the intent, optionally tied to a workout
 * exercise. onCreate builds an IntervalTimerController whose listener drives everything. Each tick
 * calls updateTimerState, which colours the background, refreshes and scrolls the interval list,
 * shows the seconds left and plays signals. Each interval change can log a finished approach on
 * the exercise. When the controller reports no current interval, the activity finishes itself. The
 * menu's pause and start items and the back/home confirmation all act on the same controller.
 * onDestroy stops it.
 */
package com.torlaria.gymup.main.tools.timers.interval;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.base.NoEntityException;
import com.google.android.material.appbar.MaterialToolbar;

import baseui.BaseToolbarActivity;

import dialogs.DialogBuilder;

import workout.ExerciseApproach;
import workout.WorkoutExercise;

import java.util.List;

import intervals.IntervalItem;
import intervals.IntervalTimerSettings;

import logging.ErrorLogger;

import sound.SoundPlayer;

public class IntervalTimerActivity extends BaseToolbarActivity{
    private TextView leftTimeView;
    private LinearLayout contentLayout;
    private IntervalAdapter intervalAdapter;
    private ListView intervalList;
    private IntervalTimerController timerController;
    /**
     * Null when no exercise id was passed or the entity could not be loaded; then approaches are
     * not recorded and no subtitle is set.
     */
    private WorkoutExercise exercise;

    public static Intent createIntent(Context context, IntervalTimerSettings settings) {
        Intent intent = new Intent(context, IntervalTimerActivity.class);
        intent.putExtra("intervalTimerSettings", settings);
        return intent;
    }

    /**
     * Adds the exercise id on top of createIntent, so onCreate both loads the settings and links
     * the exercise.
     */
    public static Intent createExerciseIntent(Context context, IntervalTimerSettings settings, long wExerciseId) {
        Intent intent = createIntent(context, settings);
        intent.putExtra("wExerciseId", wExerciseId);
        return intent;
    }

    // --------------------------------------
    // Overrides methods
    // --------------------------------------

    @Override
	public void onBackPressed() {
    	// Leaving while a non-type-5 interval is current asks for confirmation first. Type 5 is
    	// the one the list labels with the finish text. With no current interval, the screen just
    	// goes back.
    	IntervalItem currIntervalItem = timerController.getCurrentInterval();
    	if (currIntervalItem != null && currIntervalItem.getType() != 5) {
    	    showStopConfirmDialog();
    	} else {
        	super.onBackPressed();
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interval_timer);

		IntervalTimerSettings settings =
			(IntervalTimerSettings)getIntent().getParcelableExtra("intervalTimerSettings");
		// Without this extra the id is -1, and no exercise is loaded.
		long wExerciseId = getIntent().getLongExtra("wExerciseId", -1);
		if (wExerciseId != -1){
			try {
				exercise = new WorkoutExercise(wExerciseId);
			} catch (NoEntityException e) {
				// A missing entity is logged and the timer still runs, only without an exercise.
				ErrorLogger.log(e);
			}
		}

		contentLayout = findViewById(R.id.ll_root);
		leftTimeView = findViewById(R.id.tv_leftTime);
		intervalList = findViewById(R.id.lv_intervals);
		
		timerController = new IntervalTimerController(settings, new IntervalTimerController.IntervalTimerListener() {
			@Override
			public void onIntervalChanged(IntervalItem intervalItem) {
				// Only type-2 intervals, labelled as work in the list, become approaches. The
				// duration is converted from seconds by dividing by 60. For example, a 90-second
				// interval is stored as 1.5.
				if (exercise != null && intervalItem.getType() == 2) {
					ExerciseApproach approach = new ExerciseApproach();
					approach.setDuration(intervalItem.getDurationSeconds() / 60.0f);
					approach.finishTime = System.currentTimeMillis();
					exercise.addApproach(approach);
				}
			}

			@Override
			public void onTick(boolean intervalChanged) {
				updateTimerState(intervalChanged);
			}
		});
		// The adapter holds the same list the controller returned, so item changes appear after
		// notifyDataSetChanged.
		intervalAdapter = new IntervalAdapter(this, timerController.getIntervals());
		intervalList.setAdapter(intervalAdapter);

		MaterialToolbar toolbar = findViewById(R.id.toolbar2);
		setSupportActionBar(toolbar);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.r(true);
			actionBar.w(R.string.timer_intervalTimer_title);
			if (exercise != null) {
				actionBar.v(exercise.getExercise().getName());
			}
		}

		// The timer starts as soon as the screen is built. The menu therefore first shows pause,
		// since isStopped is false.
		timerController.start();
		Toast.makeText(this, R.string.msg_dontTurnOffScreen, Toast.LENGTH_SHORT).show();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_interval_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the controller so it no longer calls back into the destroyed activity.
		timerController.stop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Routed through onBackPressed so the home button gets the same stop confirmation.
			onBackPressed();
			return true;
		}
		if (id == R.id.menu_pause) {
			timerController.stop();
			// Rebuilds the menu so onPrepareOptionsMenu swaps the pause and start items.
			invalidateOptionsMenu();
			return true;
		}
		if (id == R.id.menu_start) {
			timerController.start();
			invalidateOptionsMenu();
			return true;
		}
	    return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Exactly one of pause and start is visible, chosen by the controller's stopped state.
		menu.findItem(R.id.menu_pause).setVisible(!timerController.isStopped());
	    menu.findItem(R.id.menu_start).setVisible(timerController.isStopped());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onResume() {
		super.onResume();
		
		// Redraws the current state on return to the screen. Passing false avoids replaying the
		// change signal.
		updateTimerState(false);
	}

    // --------------------------------------
    // Other methods
    // --------------------------------------

	private void updateTimerState(boolean intervalChanged) {
		IntervalItem currIntervalItem = timerController.getCurrentInterval();
		// A null current interval means the timer has nothing left to show, so the screen closes.
		if (currIntervalItem == null) {
			finish();
			return;
		}

		// Types 1, 2 and 3 get their own colours. Any other type, such as 5, keeps the default.
		int bgColor = R.color.purple_pastel;
		switch (currIntervalItem.getType()) {
			case 1:
				bgColor = R.color.green_pastel;
				break;
			case 2:
				bgColor = R.color.red_pastel;
				break;
			case 3:
				bgColor = R.color.blue;
				break;
		}
		contentLayout.setBackgroundColor(ContextCompat.d(this, bgColor));

		if (intervalChanged) {
			intervalAdapter.notifyDataSetChanged();
			// Scrolls only on an interval change, so plain ticks do not keep moving the list.
			intervalList.smoothScrollToPosition(timerController.getCurrentIndex());
		}

		// draw left time
		if (currIntervalItem.getType() == 5) {
			leftTimeView.setText("0");
			if (intervalChanged) {
				// Reaching the type-5 interval gets a longer 1000 ms vibration plus the signal,
				// and only once, at the change.
				SoundPlayer.getInstance().vibrate(1000L);
				SoundPlayer.getInstance().playSignal();
			}
		} else {
			int leftSeconds = currIntervalItem.getLeftSeconds();
			leftTimeView.setText(String.valueOf(leftSeconds));

			// signal the interval change and the last seconds
			if (intervalChanged){
				SoundPlayer.getInstance().vibrate(500L);
				SoundPlayer.getInstance().playSignal();
			} else if (leftSeconds <= 3) {
				SoundPlayer.getInstance().vibrate(100L);
			}
		}
	}

	private void showStopConfirmDialog() {
		new DialogBuilder(this)
				.setMessage(R.string.timer_stopAndFinish_msg)
				.setPositiveButton(R.string.action_ok, ((dialog, which) -> onStopConfirmed(dialog, which)))
				.setNegativeButton(R.string.action_cancel, null)
				.show();
	}

	private void onStopConfirmed(DialogInterface dialog, int which) {
		// The timer is stopped before finishing. Cancel has no listener, so it leaves the timer
		// running.
		timerController.stop();
		finish();
	}

	// --------------------------------------
	// Other classes
	// --------------------------------------

	static class ItemViewHolder {
        TextView typeView, durationView;
    }

    private class IntervalAdapter extends ArrayAdapter<IntervalItem>{
        private final Context context;
        private final List<IntervalItem> intervals;

        IntervalAdapter(Context context, List<IntervalItem> values) {
            super(context, R.layout.item_interval, values);
            this.context = context;
            this.intervals = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			IntervalItem intervalItem;
			ItemViewHolder holder;
            // A recycled row already carries its holder from an earlier inflate.
            if (convertView != null) {
                holder = (ItemViewHolder)convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_interval, parent, false);
                holder = new ItemViewHolder();
                holder.typeView = convertView.findViewById(R.id.tv_type);
                holder.durationView = convertView.findViewById(R.id.tv_duration);
                convertView.setTag(holder);
            }

            intervalItem = intervals.get(position);
            String typeStr;
            switch (intervalItem.getType()) {
                case 1:
                    typeStr = getString(R.string.timer_intervalPreparation_msg);
                    break;
                case 2:
					typeStr = getString(R.string.timer_intervalWork_msg);
					break;
                case 3:
					typeStr = getString(R.string.timer_intervalRest_msg);
					break;
                // Any type other than 1–3, including 5, is labelled with the finish text.
                default:
					typeStr = getString(R.string.timer_intervalFinish_msg);
					break;
            }
			// Numbering starts at 1, so position 0 reads "1. ...".
			holder.typeView.setText(String.format("%d. %s", position + 1, typeStr));
            // The active interval is drawn at 40 sp and bold, and all others at 20 sp and normal.
            holder.typeView.setTextSize(intervalItem.isActive ? 40f : 20f);
            holder.typeView.setTypeface(null, intervalItem.isActive ? Typeface.BOLD : Typeface.NORMAL);
            String durationStr = getString(R.string.msg_secondsValue, intervalItem.getDurationSeconds());
            holder.durationView.setText(durationStr);

            return convertView;
        }
    }
}
