/*
 * Edits preparation, work and rest durations and the number of work intervals using four
 * increment/decrement inputs, with a live summary of total time and interval counts. Values start
 * from the last saved settings and can be reset to defaults or reloaded from the options menu. On
 * Start they are copied into IntervalTimerSettings, saved, and passed to IntervalTimerActivity
 * together with the exercise id. When the screen was opened for an exercise, the hosting activity
 * then finishes with RESULT_OK.
 */
package com.torlaria.gymup.presentation.tools.timers.interval;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.base.view.EditTextWithButtons;

/**
 * Fragment to edit interval timer settings. Used in
 * {@link com.torlaria.gymup.presentation.tools.timers.interval.IntervalTimerSettingsActivity IntervalTimerSettingsActivity}.
 */
public class IntervalTimerSettingsFragment extends MyFragment {

    private static final String ARGUMENT_WEXERCISE_ID = "wExerciseId";

    /**
     * Filled into the inputs, but updated from them only when Start is pressed, so the menu
     * actions overwrite any unsaved edits.
     */
    private IntervalTimerSettings mIntervalTimerSettings;
    private EditTextWithButtons mEtwbPreparation;
    private EditTextWithButtons mEtwbWork;
    private EditTextWithButtons mEtwbRest;
    private EditTextWithButtons mEtwbIntervals;
    private TextView mTvStat;

    /**
     * -1 when the screen was not opened for a workout exercise.
     */
    private long mWExerciseId;

    public static IntervalTimerSettingsFragment newInstance() {
        return new IntervalTimerSettingsFragment();
    }

    /**
     * @param wExerciseId Workout exercise id for which timer was ran. Finished work intervals are added to it as sets
     */
    public static IntervalTimerSettingsFragment newInstance(long wExerciseId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENT_WEXERCISE_ID, wExerciseId);
        IntervalTimerSettingsFragment fragment = new IntervalTimerSettingsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interval_timer_settings, container, false);
        // Reset to -1 first so a fragment created without arguments behaves as "no exercise".
        mWExerciseId = -1;
        if (getArguments() != null) {
            mWExerciseId = getArguments().getLong(ARGUMENT_WEXERCISE_ID, -1);
        }
        mTvStat = rootView.findViewById(R.id.tv_stat);

        // The handler reads the input fields only when tapped, so it can be registered before they
        // are created below.
        rootView.findViewById(R.id.btn_start).setOnClickListener(view -> {
                mIntervalTimerSettings.preparation = mEtwbPreparation.getValue();
                mIntervalTimerSettings.work = mEtwbWork.getValue();
                mIntervalTimerSettings.rest = mEtwbRest.getValue();
                mIntervalTimerSettings.intervals = mEtwbIntervals.getValue();
                // Saving here lets the next IntervalTimerSettings, and the Set last menu item,
                // start from these values.
                mIntervalTimerSettings.saveToPref(); // for last
                startActivity(IntervalTimerActivity.getIntent(mAct, mIntervalTimerSettings, mWExerciseId));

                // For a workout exercise the settings screen closes with RESULT_OK, so going back
                // from the timer does not return here.
                if (mWExerciseId != -1) {
                    mAct.setResult(Activity.RESULT_OK);
                    mAct.finish();
                }
        } );

        mEtwbPreparation = new EditTextWithButtons(
                rootView.findViewById(R.id.ib_decreasePreparation),
                rootView.findViewById(R.id.et_preparation),
                rootView.findViewById(R.id.ib_increasePreparation));
        mEtwbWork = new EditTextWithButtons(
                rootView.findViewById(R.id.ib_decreaseWork),
                rootView.findViewById(R.id.et_work),
                rootView.findViewById(R.id.ib_increaseWork));
        // Work length and interval count have a minimum of 1. Preparation and rest may be 0, which
        // updateStat treats as absent.
        mEtwbWork.setMinValue(1);
        mEtwbRest = new EditTextWithButtons(
                rootView.findViewById(R.id.ib_decreaseRest),
                rootView.findViewById(R.id.et_rest),
                rootView.findViewById(R.id.ib_increaseRest));
        mEtwbIntervals = new EditTextWithButtons(
                rootView.findViewById(R.id.ib_decreaseIntervals),
                rootView.findViewById(R.id.et_intervals),
                rootView.findViewById(R.id.ib_increaseIntervals));
        mEtwbIntervals.setMinValue(1);

        // Created after the inputs exist, because its constructor loads the last saved values,
        // which updateViews then pushes into them. updateStat needs the filled inputs.
        mIntervalTimerSettings = new IntervalTimerSettings();
        updateViews();
        updateStat();
        // Change listeners are attached after the initial fill; the first summary comes from the
        // explicit updateStat call above.
        setListeners();

        // Enables the Set defaults and Set last menu items.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void setListeners() {
        EditTextWithButtons.OnChangeListener changeListener = value -> updateStat();
        mEtwbPreparation.setOnChangeListener(changeListener);
        mEtwbWork.setOnChangeListener(changeListener);
        mEtwbRest.setOnChangeListener(changeListener);
        mEtwbIntervals.setOnChangeListener(changeListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_interval_timer_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_set_defaults) {
            // Both actions change only the settings object and the inputs; nothing is saved to
            // preferences until Start.
            mIntervalTimerSettings.setDefaults();
            updateViews();
        } else if (itemId == R.id.menu_set_last) {
            mIntervalTimerSettings.setLast();
            updateViews();
        }
        // Returns the superclass result even when one of the items was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void updateViews(){
        mEtwbPreparation.setValue(mIntervalTimerSettings.preparation);
        mEtwbWork.setValue(mIntervalTimerSettings.work);
        mEtwbRest.setValue(mIntervalTimerSettings.rest);
        mEtwbIntervals.setValue(mIntervalTimerSettings.intervals);
    }

    private void updateStat(){
        // Preparation counts as one interval only if nonzero. Rests fall between work intervals,
        // giving intervals − 1 of them unless rest is 0. With the defaults 10, 20, 10 and 8 this
        // gives 1 + 8 + 7 = 16 intervals and 10 + 160 + 70 = 240 seconds.
        int preparationNum = mEtwbPreparation.getValue() == 0 ? 0 : 1;
        int workNum = mEtwbIntervals.getValue();
        int restNum = mEtwbRest.getValue() == 0 ? 0 : mEtwbIntervals.getValue() - 1;
        int totalNum = preparationNum + workNum + restNum;

        int preparationDuration = mEtwbPreparation.getValue() * preparationNum;
        int workDuration = mEtwbWork.getValue() * workNum;
        int restDuration = mEtwbRest.getValue() * restNum;
        int totalDuration = preparationDuration + workDuration + restDuration;

        // The total and work lines always appear. The preparation and rest lines are added only
        // when those intervals occur.
        String strStat = getString(R.string.timer_statTotal_msg, DateUtils.getSmartFormattedTime(totalDuration), totalNum);
        if (preparationNum > 0) {
            strStat += "\n" + getString(R.string.timer_statPreparation_msg, DateUtils.getSmartFormattedTime(preparationDuration), preparationNum);
        }
        strStat += "\n" + getString(R.string.timer_statWork_msg, DateUtils.getSmartFormattedTime(workDuration), workNum);
        if (restNum > 0) {
            strStat += "\n" + getString(R.string.timer_statRest_msg, DateUtils.getSmartFormattedTime(restDuration), restNum);
        }
        mTvStat.setText(strStat);
    }
}
