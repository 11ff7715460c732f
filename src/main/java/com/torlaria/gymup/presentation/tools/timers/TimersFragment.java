/*
 * Shows a two-row list of timer tools and opens the matching activity when a row is tapped. The
 * row position is the only link between the label array and the switch that picks the intent, so
 * both must keep the same order.
 */
package com.torlaria.gymup.presentation.tools.timers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.fragment.MyListFragment;
import com.torlaria.gymup.presentation.tools.timers.interval.IntervalTimerSettingsActivity;
import com.torlaria.gymup.feature.timer.stopwatch.presentation.StopwatchTimerActivity;

public class TimersFragment extends MyListFragment {

    public static TimersFragment newInstance() {
        return new TimersFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets the list take part in nested scrolling, so a parent that supports it can respond
        // while the list scrolls.
        ViewCompat.setNestedScrollingEnabled(getListView(), true);

        String[] timerApps = new String[]{
                getString(R.string.timers_stopwatchWithTimer_msg),
                getString(R.string.timers_intervalTimer_msg)
        };
        // Reuses a generic item layout and binds each label to its tv_name text view.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mAct, R.layout.item_calc, R.id.tv_name, timerApps);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent;
        // Position 0 is the stopwatch and 1 the interval timer, matching the order of timerApps.
        // Any other position starts nothing.
        switch (position) {
            case 0:
                intent = StopwatchTimerActivity.Companion.getIntent(mAct);
                break;
            case 1:
                intent = IntervalTimerSettingsActivity.getIntent(mAct);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void scrollContentToTop() {
        // Smoothly scrolls the list back to its first row.
        getListView().smoothScrollToPosition(0);
    }
}
