/*
 * Runs an interval timer built from IntervalTimerSettings taken from the intent. It shows the
 * seconds left, a background colour per interval type and a list of all intervals with the active
 * one enlarged. IntervalTimer drives the screen through its listener: each tick calls updateViews,
 * which recolours the screen, scrolls the list, vibrates and plays sounds, and each finished work
 * interval is recorded as a set on the optional workout exercise. The timer starts at the end of
 * onCreate, is paused in onDestroy and is toggled by the pause and start menu items. Back
 * navigation asks for confirmation until the finish interval is reached.
 */
package com.torlaria.gymup.presentation.tools.timers.interval;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.AlarmHelper;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.tools.timers.interval.Interval;
import com.torlaria.gymup.data.legacy.tools.timers.interval.IntervalTimer;
import com.torlaria.gymup.presentation.base.activity.My1Activity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import timber.log.Timber;

/**
 * Activity to run interval timer.
 */
public class IntervalTimerActivity extends My1Activity {

    private static final String EXTRA_INTERVAL_TIMER_SETTINGS = "intervalTimerSettings";
    private static final String EXTRA_WEXERCISE_ID = "wExerciseId";

    private LinearLayout mLlRoot;
    private TextView mTvLeftTime;
    private ListView mLvIntervals;

    /**
     * Holds the countdown state; the views, the menu and the back handling all read from it.
     */
    private IntervalTimer mIntervalTimer;
    /**
     * Renders the list returned by getAllIntervals and is refreshed only when a new interval
     * begins.
     */
    private IntervalAdapter adapter;
    /**
     * Null unless a valid exercise id was passed. While null, finished intervals are not recorded
     * and no subtitle is shown.
     */
    private WExercise mWExercise;

    /**
     * @param settings Interval timer settings
     */
    public static Intent getIntent(Context context, IntervalTimerSettings settings) {
        Intent result = new Intent(context, IntervalTimerActivity.class);
        result.putExtra(EXTRA_INTERVAL_TIMER_SETTINGS, settings);
        return result;
    }

    /**
     * @param settings   Interval timer settings
     * @param wExerciseId Workout exercise id for which timer was ran. Finished work intervals are added to it as sets
     */
    public static Intent getIntent(Context context, IntervalTimerSettings settings, long wExerciseId) {
        // Builds on the one-argument variant, so both intents carry the same settings extra.
        Intent result = getIntent(context, settings);
        result.putExtra(EXTRA_WEXERCISE_ID, wExerciseId);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_timer);

        IntervalTimerSettings settings = getIntent().getParcelableExtra(EXTRA_INTERVAL_TIMER_SETTINGS);
        // -1 means no exercise was passed. Any other id is loaded, and a missing row is only
        // logged, so the timer still runs without recording sets.
        long wExerciseId = getIntent().getLongExtra(EXTRA_WEXERCISE_ID, -1);
        if (wExerciseId != -1) {
            try {
                mWExercise = new WExercise(wExerciseId);
            } catch (NoEntityException e) {
                Timber.e(e);
            }
        }

        mLlRoot = findViewById(R.id.ll_root);
        mTvLeftTime = findViewById(R.id.tv_leftTime);
        mLvIntervals = findViewById(R.id.lv_intervals);

        // The timer must exist before the adapter below, which reads its interval list.
        mIntervalTimer = new IntervalTimer(settings, new IntervalTimer.OnChangeListener() {
            @Override
            public void onTick(boolean enteringNewInterval) {
                updateViews(enteringNewInterval);
            }

            @Override
            public void onIntervalFinished(Interval i) {
                // type 2 is a work interval
                if (mWExercise != null && i.getType() == 2) {
                    Set set = new Set();
                    // The duration is in seconds and the float cast keeps the fraction, e.g. a 20
                    // s work interval is stored as 0.333… minutes.
                    set.setTime((float) i.getDuration() / 60); // convert to minutes
                    // The set is stamped with the wall-clock time at which the interval ended
                    // before being passed to addSet.
                    set.finishDateTime = System.currentTimeMillis();
                    mWExercise.addSet(set);
                }
            }
        });

        adapter = new IntervalAdapter(this, mIntervalTimer.getAllIntervals());
        mLvIntervals.setAdapter(adapter);

        MaterialToolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.timer_intervalTimer_title);
            if (mWExercise != null) {
                // The subtitle names the exercise that receives the recorded sets.
                ab.setSubtitle(mWExercise.getThExercise().getBestName());
            }
        }
        // Started only after the views, adapter and toolbar are set up, because ticks call
        // updateViews, which uses them.
        mIntervalTimer.start();
        Toast.makeText(this, R.string.msg_dontTurnOffScreen, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws with enteringNewInterval false, so no new-interval vibration or sound fires on
        // return. If the timer has no current interval, this closes the activity.
        updateViews(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the timer so it is not left running once the screen is destroyed.
        mIntervalTimer.pause();
    }

    @Override
    public void onBackPressed() {
        // Leaving is immediate when there is no current interval or the finish interval has been
        // reached. Otherwise a dialog must confirm stopping.
        Interval currInterval = mIntervalTimer.getCurrentInterval();
        // type 5 is the finish interval
        if (currInterval == null ||
            currInterval.getType() == 5) {
            super.onBackPressed();
        } else {
            showConfirmationDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_interval_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of pause and start is visible, chosen by the paused state.
        // invalidateOptionsMenu after each toggle makes this run again.
        menu.findItem(R.id.menu_pause).setVisible(!mIntervalTimer.isPaused());
        menu.findItem(R.id.menu_start).setVisible(mIntervalTimer.isPaused());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up is routed through onBackPressed, so it also asks for confirmation while the timer
            // is running.
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_pause) {
            mIntervalTimer.pause();
            invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.menu_start) {
            mIntervalTimer.start();
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showConfirmationDialog() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.timer_stopAndFinish_msg)
                .setPositiveButton(R.string.action_ok, (dialog, id) -> {
                    // The timer is paused before the activity finishes, so it stops as soon as the
                    // user confirms.
                    mIntervalTimer.pause(); // stop, if user decides to finish workout
                    this.finish();
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void updateViews(boolean enteringNewInterval) {
        Interval currInterval = mIntervalTimer.getCurrentInterval();
        // A null interval means the timer has nothing left to show, so the screen closes.
        if (currInterval == null) {
            finish();
            return;
        }

        // 1 - preparation, 2 - work, 3 - rest
        int colorId;
        // Type 5 (finish) and any unknown type fall through to the purple background.
        switch (currInterval.getType()) {
            case 1:
                colorId = R.color.green_pastel;
                break;
            case 2:
                colorId = R.color.red_pastel;
                break;
            case 3:
                colorId = R.color.blue;
                break;
            default:
                colorId = R.color.purple_pastel;
                break;
        }
        mLlRoot.setBackgroundColor(ContextCompat.getColor(this, colorId));

        // The list refresh and scroll run only on entering a new interval, which moves the active
        // highlight; ordinary ticks skip them.
        if (enteringNewInterval) {
            adapter.notifyDataSetChanged();
            mLvIntervals.smoothScrollToPosition(mIntervalTimer.getCurrentIntervalNum());
        }

        // On the finish interval the display shows 0. Vibration (1000) and the alarm sound happen
        // once, on entry only.
        if (currInterval.getType() == 5) {
            mTvLeftTime.setText("0");
            if (enteringNewInterval) {
                AlarmHelper.get().vibrate(1000);
                AlarmHelper.get().playIntervalTimerAlarmSound();
            }
        } else {
            // On entering any other interval, a vibration (500) and the alarm sound mark the
            // change. On later ticks with 3 or fewer seconds left, each tick gives a short
            // vibration (100).
            int leftTime = currInterval.getLeftSeconds();
            mTvLeftTime.setText(String.valueOf(leftTime));
            if (enteringNewInterval) {
                AlarmHelper.get().vibrate(500);
                AlarmHelper.get().playIntervalTimerAlarmSound();
            } else {
                if (leftTime <= 3) {
                    AlarmHelper.get().vibrate(100);
                }
            }
        }
    }

    /**
     * Builds each list row from an Interval: a 1-based number with the type label, enlarged and
     * bold when the interval is active, plus its duration in seconds.
     */
    private class IntervalAdapter extends ArrayAdapter<Interval> {
        private final Context mContext;
        private final List<Interval> mValues;

        IntervalAdapter(Context context, List<Interval> values) {
            super(context, R.layout.item_interval, values);
            this.mContext = context;
            this.mValues = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            View rowView = convertView;
            ViewHolder holder;
            // reuse views
            if (rowView != null) {
                // get holder back...much faster than inflate
                holder = (ViewHolder) rowView.getTag();
            } else {
                // set custom layout
                rowView = LayoutInflater.from(mContext).inflate(R.layout.item_interval, parent, false);
                // ini holder
                holder = new ViewHolder();
                holder.tvType = rowView.findViewById(R.id.tv_type);
                holder.tvDuration = rowView.findViewById(R.id.tv_duration);
                rowView.setTag(holder);
            }

            Interval i = mValues.get(position);
            String strType;
            switch (i.getType()) {
                case 1:
                    strType = getString(R.string.timer_intervalPreparation_msg);
                    break;
                case 2:
                    strType = getString(R.string.timer_intervalWork_msg);
                    break;
                case 3:
                    strType = getString(R.string.timer_intervalRest_msg);
                    break;
                default:
                    strType = getString(R.string.timer_intervalFinish_msg);
                    break;
            }
            // Numbers are 1-based, e.g. position 0 of type 1 reads "1. " followed by the
            // preparation label.
            holder.tvType.setText(String.format("%d. %s", position + 1, strType));
            // The active interval is drawn at size 40 and bold; all others at 20 and normal
            // weight.
            holder.tvType.setTextSize(i.active ? 40 : 20);
            holder.tvType.setTypeface(null, i.active ? Typeface.BOLD : Typeface.NORMAL);
            String strDuration = getString(R.string.msg_secondsValue, i.getDuration());
            holder.tvDuration.setText(strDuration);
            return rowView;
        }
    }

    /**
     * Caches a row's two text views between getView calls.
     */
    static class ViewHolder {
        TextView tvType;
        TextView tvDuration;
    }
}
