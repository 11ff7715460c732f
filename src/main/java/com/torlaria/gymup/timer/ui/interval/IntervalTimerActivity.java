/*
 * Runs an interval timer screen from settings passed in the Intent, with an optional
 * workout-exercise id that enables recording sets. The IntervalTimer listener drives everything:
 * each tick calls updateViews, and each finished work interval becomes a set on the exercise.
 * updateViews colours the screen by interval type, shows the seconds left, refreshes and scrolls
 * the interval list and fires vibration and sound cues, and it closes the activity once there is
 * no current interval. The menu toggles pause and start. Back asks for confirmation until the
 * finish interval is reached, and destroying the activity pauses the timer.
 */
package com.torlaria.gymup.timer.ui.interval;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.AlarmHelper;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.ui.base.activity.My1Activity;
import com.torlaria.gymup.timer.model.interval.Interval;
import com.torlaria.gymup.timer.model.interval.IntervalTimer;
import com.torlaria.gymup.training.model.Set;
import com.torlaria.gymup.training.model.WExercise;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import timber.log.Timber;

public class IntervalTimerActivity extends My1Activity {
    private final static String EXTRA_INTERVAL_TIMER_SETTINGS = "intervalTimerSettings";
    private final static String EXTRA_WEXERCISE_ID = "wExerciseId";

    private LinearLayout mLlRoot;
    private TextView mTvLeftTime;
    private ListView mLvIntervals;
    private IntervalAdapter adapter;
    private IntervalTimer mIntervalTimer;
    private WExercise mWExercise; // упражнение; если null, то завершение таймера не меняет данные в упражнении

    public static Intent getIntent(Context context, IntervalTimerSettings intervalTimerSettings) {
        Intent intent = new Intent(context, IntervalTimerActivity.class);
        intent.putExtra(EXTRA_INTERVAL_TIMER_SETTINGS, intervalTimerSettings);
        return intent;
    }

    /**
     * Passing an exercise id makes each completed work interval be saved as a set on that
     * exercise.
     */
    public static Intent getIntent(Context context, IntervalTimerSettings intervalTimerSettings, long wExerciseId) {
        Intent intent = getIntent(context, intervalTimerSettings);
        intent.putExtra(EXTRA_WEXERCISE_ID, wExerciseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_timer);

        IntervalTimerSettings intervalTimerSettings = getIntent().getParcelableExtra(EXTRA_INTERVAL_TIMER_SETTINGS);
        // A missing extra comes back as -1, which means no exercise. If loading fails with
        // NoEntityException, the exception is only logged, and the timer still runs with
        // mWExercise null, so nothing is recorded.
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
        mIntervalTimer = new IntervalTimer(intervalTimerSettings, new IntervalTimer.OnChangeListener() {
            @Override
            public void onTick(boolean intervalChanged) {
                updateViews(intervalChanged);
            }

            @Override
            public void onIntervalFinished(@NonNull Interval interval) {
                // 2 - работа
                if (mWExercise != null && interval.getType() == Interval.INTERVAL_TYPE_WORK) {
                    Set set = new Set();
                    // The set stores time in minutes, so a 90-second work interval becomes 90 /
                    // 60f = 1.5.
                    set.setTime(interval.getDuration() / 60f); // секунды в минуты
                    set.finishDateTime = System.currentTimeMillis();
                    mWExercise.addSet(set);
                }
            }
        });
        // The adapter lists the timer's intervals; updateViews calls notifyDataSetChanged when the
        // interval changes so the active row is redrawn.
        adapter = new IntervalAdapter(this, mIntervalTimer.getAllIntervals());
        mLvIntervals.setAdapter(adapter);

        MaterialToolbar tb = findViewById(R.id.toolbar2);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.timer_intervalTimer_title);
            if (mWExercise !=null ) {
                actionBar.setSubtitle(mWExercise.getThExercise().getBestName());
            }
        }

        // The timer starts as soon as the screen is built, before any user action.
        mIntervalTimer.start();
        Toast.makeText(this, R.string.msg_dontTurnOffScreen, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the current timer state with intervalChanged false, so returning to the
        // screen gives no interval-change vibration or sound.
        updateViews(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity only pauses the timer here; without this, ticks could keep calling into the
        // destroyed activity.
        mIntervalTimer.pause();
    }

    @Override
    public void onBackPressed() {
        Interval currentInterval = mIntervalTimer.getCurrentInterval();
        // остановка таймера (5 - финиш)
        if (currentInterval != null && currentInterval.getType()!=Interval.INTERVAL_TYPE_FINISH) {
            showConfirmationDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_interval_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of pause and start is visible; invalidateOptionsMenu after each toggle
        // re-runs this to swap them.
        menu.findItem(R.id.menu_pause).setVisible(!mIntervalTimer.isPaused());
        menu.findItem(R.id.menu_start).setVisible(mIntervalTimer.isPaused());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (id == R.id.menu_pause) {
            mIntervalTimer.pause();
            invalidateOptionsMenu();
            return true;

        } else if (id == R.id.menu_start) {
            // The start item is the one shown while the timer is paused, so here it acts as
            // resume.
            mIntervalTimer.start();
            invalidateOptionsMenu();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void showConfirmationDialog() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.timer_stopAndFinish_msg)
                .setPositiveButton(R.string.action_ok, (dialog1, which) -> {
                    // The timer is paused before finishing so no further ticks reach this
                    // activity.
                    mIntervalTimer.pause();
                    finish();
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void updateViews(boolean intervalChanged) {
        Interval currentInterval = mIntervalTimer.getCurrentInterval();
        // A null current interval means the timer has nothing left, so the screen closes instead
        // of drawing.
        if (currentInterval == null) { // завершаем Activity
            finish();
            return;
        }

        int colorRes;
        // The raw types 1 to 3 match the existing comments and the adapter's labels; finish and
        // any other type fall to the default colour.
        switch (currentInterval.getType()) {
            case 1: // подготовка
                colorRes = R.color.green_pastel;
                break;
            case 2: // работа
                colorRes = R.color.red_pastel;
                break;
            case 3: // отдых
                colorRes = R.color.blue;
                break;
            default:
                colorRes = R.color.purple_pastel;
        }
        mLlRoot.setBackgroundColor(ContextCompat.getColor(this, colorRes));

        // The list is refreshed and scrolled only when the interval changes, not on every tick.
        if (intervalChanged) {
            adapter.notifyDataSetChanged();
            mLvIntervals.smoothScrollToPosition(mIntervalTimer.getCurrentIntervalNum());
        }

        if (currentInterval.getType() == Interval.INTERVAL_TYPE_FINISH) { // финиш
            mTvLeftTime.setText("0");
            // The long 1000 ms vibration and the sound play once, on the tick that enters finish,
            // not on later ticks.
            if (intervalChanged) {
                AlarmHelper.get().vibrate(1000);
                AlarmHelper.get().playIntervalTimerAlarmSound();
            }
        } else {
            int leftSeconds = currentInterval.getLeftSeconds();
            mTvLeftTime.setText(String.valueOf(leftSeconds));
            if (intervalChanged) {
                AlarmHelper.get().vibrate(500);
                AlarmHelper.get().playIntervalTimerAlarmSound();
            } else if (leftSeconds<=3) {
                AlarmHelper.get().vibrate(100);
            }
        }
    }

    private class IntervalAdapter extends ArrayAdapter<Interval> {
        private final Context mContext;
        private final List<Interval> mValues;

        IntervalAdapter(Context context, List<Interval> values) {
            super(context, R.layout.item_interval, values);
            mContext = context;
            mValues = values;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interval, parent, false);
                holder = new ViewHolder();
                holder.tvType = convertView.findViewById(R.id.tv_type);
                holder.tvDuration = convertView.findViewById(R.id.tv_duration);
                convertView.setTag(holder);
            }

            Interval interval = mValues.get(position);

            String type;
            switch (interval.getType()) {
                case 1:
                    type = getString(R.string.timer_intervalPreparation_msg);
                    break;
                case 2:
                    type = getString(R.string.timer_intervalWork_msg);
                    break;
                case 3:
                    type = getString(R.string.timer_intervalRest_msg);
                    break;
                default:
                    type = getString(R.string.timer_intervalFinish_msg);
            }

            // Rows are numbered from 1, so position 0 shows "1. " followed by the type label.
            holder.tvType.setText(String.format("%d. %s", position+1, type));
            // The active interval is shown at twice the text size (40 vs 20) and in bold.
            holder.tvType.setTextSize(interval.active ? 40 : 20);
            holder.tvType.setTypeface(null, interval.active ? Typeface.BOLD : Typeface.NORMAL);

            String durationStr = getString(R.string.msg_secondsValue, interval.getDuration());
            holder.tvDuration.setText(durationStr);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView tvType, tvDuration;
    }
}
