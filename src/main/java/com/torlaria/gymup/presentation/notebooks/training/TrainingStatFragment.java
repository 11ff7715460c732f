/*
 * Computes and shows workout statistics (counts, time, tonnage, distance, calories) and five line
 * graphs for finished workouts, filtered by an optional program, an optional day and an optional
 * period. The factory methods put filter arguments in a bundle; onCreateView turns them into
 * mProgram, mDay, the custom calendars and mDatesType, then calls updateFragment. updateFragment
 * refreshes the filter views, then a new thread runs calcData, which resolves the period with
 * setActualTimes, queries WorkoutManager and fills the total fields and graph series.
 * fillStatSection and fillGraphsSection then read those fields on the UI thread, so they must run
 * after calcData. Listeners and onActivityResult change the filter fields and call updateFragment
 * again.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.notebooks.NotebookActivity;
import com.torlaria.gymup.presentation.notebooks.program.ProgramActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Filter state and the last computed results live in fields; every updateFragment call recomputes
 * the results from the current filters.
 */
public class TrainingStatFragment extends MyFragment {
    /**
     * Bundle keys; for the long values, -1 is read back as "not given".
     */
    private static final String ARGUMENT_PROGRAM_ID = "programId";
    private static final String ARGUMENT_DAY_ID = "dayId";
    private static final String ARGUMENT_START_TIME = "startTime";
    private static final String ARGUMENT_END_TIME = "endTime";
    private static final String ARGUMENT_DATES_TYPE = "datesType";

    /**
     * Period codes stored in mDatesType; setActualTimes switches on them and getCurrentPos looks
     * them up in the mDatesValues resource array, while the literal "custom" marks user-picked
     * dates.
     */
    public static final String DATES_TYPE_LAST_YEAR = "lastY";
    public static final String DATES_TYPE_THIS_MONTH = "thisM";
    public static final String DATES_TYPE_LAST_MONTH = "lastM";
    public static final String DATES_TYPE_THIS_YEAR = "thisY";
    public static final String DATES_TYPE_7_DAYS = "last7d";
    public static final String DATES_TYPE_30_DAYS = "last30d";
    public static final String DATES_TYPE_90_DAYS = "last90d";

    /**
     * Request codes that let onActivityResult tell a chosen program from a chosen day.
     */
    private final int REQUEST_PROGRAM = 1;
    private final int REQUEST_DAY = 2;

    /**
     * Null means no program or day filter; mProgram is forced to the day's owner when a day
     * arrives as an argument.
     */
    private Program mProgram;
    private Day mDay;
    /**
     * Null means no period limit, "custom" means the two custom calendars, anything else is one of
     * the DATES_TYPE codes.
     */
    private String mDatesType;
    /**
     * Resolved period bounds in epoch millis, -1 when there is no period; set by setActualTimes on
     * each calcData and reused by getGraphView for the X axis.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Bounds for the "custom" period; they are kept when the period is cleared, so choosing custom
     * again brings back the last picked dates.
     */
    private Calendar mCustomStartCalendar;
    private Calendar mCustomEndCalendar;
    private TextView mTvWorkouts;
    private TextView mTvExercises;
    private TextView mTvSets;
    private TextView mTvReps;
    private TextView mTvTotalTime;
    private TextView mTvAvgDuration;
    private TextView mTvTotalTonnage;
    private TextView mTvAvgTonnage;
    private TextView mTvTotalDistance;
    private TextView mTvTotalCalories;
    private TextView mTvProgram;
    private ImageView mIvClearProgram;
    private LinearLayout mLlDaySection;
    private TextView mTvDay;
    private ImageView mIvClearDay;

    private FrameLayout mFlGraphTonnage;
    private FrameLayout mFlGraphDuration;
    private FrameLayout mFlGraphIntensity;
    private FrameLayout mFlGraphEffort;
    private FrameLayout mFlGraphCalories;

    private TextView mTvPeriod;
    private ImageView mIvClearDates;
    private TextView mTvStartDate;
    private TextView mTvEndDate;

    /**
     * Unit codes handed to the workout stat getters and UnitHelper, chosen once from the locale's
     * metric setting.
     */
    private int mWeightUnit;
    private int mDistanceUnit;
    /**
     * Built by calcData on the worker thread and attached to graphs by fillGraphsSection.
     */
    private LineGraphSeries<DataPoint> mLgsTonnage = null;
    private LineGraphSeries<DataPoint> mLgsDuration = null;
    private LineGraphSeries<DataPoint> mLgsIntensity = null;
    private LineGraphSeries<DataPoint> mLgsEffort = null;
    private LineGraphSeries<DataPoint> mLgsCalories = null;
    /**
     * Totals are reset at the start of each calcData, so repeated updates never accumulate.
     */
    private int mWorkoutsAmount = 0; // amount of workouts
    private float mTotalTime = 0; // seconds (the total time of all (training) workouts)
    private float avgDuration; // seconds (average time for 1 workout)
    private float mTotalTonnage = 0; // weight units
    private float avgTonnage; // weight units
    private float mTotalDistance = 0; // distance units
    private float mTotalCalories = 0;
    /**
     * Kept as float but shown as whole numbers by fillStatSection.
     */
    private float mExercisesAmount = 0; // amount of exercises
    private float mSetsAmount = 0;
    private float mRepsAmount = 0;
    // names and values for ui dates selector
    private String[] mDatesTitles;
    /**
     * Parallel to mDatesTitles: the same index gives a period's code and its display title.
     */
    private String[] mDatesValues;

    /**
     * Passes explicit bounds and no period code, so onCreateView sets the period to "custom" when
     * either time is not -1.
     */
    public static TrainingStatFragment newInstance(long programId, long dayId, long startTime, long endTime) {
        TrainingStatFragment result = new TrainingStatFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_PROGRAM_ID, programId);
        args.putLong(ARGUMENT_DAY_ID, dayId);
        args.putLong(ARGUMENT_START_TIME, startTime);
        args.putLong(ARGUMENT_END_TIME, endTime);
        result.setArguments(args);
        return result;
    }

    /**
     * Passes only a period code; the custom calendars then get their defaults in onCreateView.
     */
    public static TrainingStatFragment newInstance(long programId, long dayId, String datesType) {
        TrainingStatFragment result = new TrainingStatFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_PROGRAM_ID, programId);
        args.putLong(ARGUMENT_DAY_ID, dayId);
        args.putString(ARGUMENT_DATES_TYPE, datesType);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_useractivity, container, false);

        // Defaults used when there are no arguments; -1 stands for "not given" throughout.
        long programId = -1;
        long dayId = -1;
        long startTime = -1;
        long endTime = -1;
        if (getArguments() != null) {
            programId = getArguments().getLong(ARGUMENT_PROGRAM_ID, -1);
            dayId = getArguments().getLong(ARGUMENT_DAY_ID, -1);
            startTime = getArguments().getLong(ARGUMENT_START_TIME, -1);
            endTime = getArguments().getLong(ARGUMENT_END_TIME, -1);
            mDatesType = getArguments().getString(ARGUMENT_DATES_TYPE);
        }
        // If the program or day no longer exists, the activity handles it and no view is returned,
        // so no views are bound and no listeners are set.
        try {
            if (programId != -1) {
                mProgram = new Program(programId);
            }
            if (dayId != -1) {
                mDay = new Day(dayId);
            }
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        mTvPeriod = v.findViewById(R.id.tv_period);
        mIvClearDates = v.findViewById(R.id.iv_clearDates);
        mTvStartDate = v.findViewById(R.id.tv_startDate);
        mTvEndDate = v.findViewById(R.id.tv_endDate);
        mTvProgram = v.findViewById(R.id.tv_program);
        mIvClearProgram = v.findViewById(R.id.iv_clearProgram);
        mLlDaySection = v.findViewById(R.id.ll_daySection);
        mTvDay = v.findViewById(R.id.tv_day);
        mIvClearDay = v.findViewById(R.id.iv_clearDay);
        mTvWorkouts = v.findViewById(R.id.tv_workouts);
        mTvExercises = v.findViewById(R.id.tv_exercises);
        mTvSets = v.findViewById(R.id.tv_sets);
        mTvReps = v.findViewById(R.id.tv_reps);
        mTvTotalTime = v.findViewById(R.id.tv_totalTime);
        mTvAvgDuration = v.findViewById(R.id.tv_avgDuration);
        mTvTotalTonnage = v.findViewById(R.id.tv_totalTonnage);
        mTvAvgTonnage = v.findViewById(R.id.tv_avgTonnage);
        mTvTotalDistance = v.findViewById(R.id.tv_totalDistance);
        mTvTotalCalories = v.findViewById(R.id.tv_totalCalories);
        mFlGraphTonnage = v.findViewById(R.id.fl_graphTonnage);
        mFlGraphDuration = v.findViewById(R.id.fl_graphDuration);
        mFlGraphIntensity = v.findViewById(R.id.fl_graphIntensity);
        mFlGraphEffort = v.findViewById(R.id.fl_graphEffort);
        mFlGraphCalories = v.findViewById(R.id.fl_graphCalories);

        if (LocaleManager.getInstance().isMetricSystem()) {
            mWeightUnit = 2;
            mDistanceUnit = 13;
        } else {
            mWeightUnit = 3;
            mDistanceUnit = 15;
        }

        // A given day overrides the program argument with the day's owner, so the two filters
        // always match; mDay is non-null here because the Day constructor succeeded above.
        if (dayId != -1) {
            mProgram = mDay.getOwner();
        }
        mDatesTitles = mApp.getResources().getStringArray(R.array.datesTitles);
        mDatesValues = mApp.getResources().getStringArray(R.array.datesValues);

        // Default custom start is January 1 of the current year at 00:00:00; an explicit start
        // time replaces it.
        mCustomStartCalendar = Calendar.getInstance();
        if (startTime == -1) {
            mCustomStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCustomStartCalendar.set(Calendar.MINUTE, 0);
            mCustomStartCalendar.set(Calendar.SECOND, 0);
            mCustomStartCalendar.set(Calendar.DAY_OF_YEAR, 1);
        } else {
            mCustomStartCalendar.setTimeInMillis(startTime);
        }
        // Default custom end is today at 23:59:59.
        mCustomEndCalendar = Calendar.getInstance();
        if (endTime == -1) {
            mCustomEndCalendar.set(Calendar.HOUR_OF_DAY, 23);
            mCustomEndCalendar.set(Calendar.MINUTE, 59);
            mCustomEndCalendar.set(Calendar.SECOND, 59);
        } else {
            mCustomEndCalendar.setTimeInMillis(endTime);
        }
        if (mDatesType == null) {
            // no period given: derive it from the passed times and filters
            if (startTime != -1 || endTime != -1) {
                mDatesType = "custom";
            } else if (programId == -1 && dayId == -1) {
                mDatesType = DATES_TYPE_THIS_YEAR;
            }
        }

        // Views are bound before this call because updateFragment writes to them at once.
        updateFragment();
        setListeners();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the filters unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        if (data == null) return;
        switch (requestCode) {
            case REQUEST_DAY:
                // A missing "day_id" extra gives -1, which skips the update.
                long dayId = data.getLongExtra("day_id", -1);
                if (dayId != -1) {
                    try {
                        mDay = new Day(dayId);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    // If the day failed to load, mDay keeps its previous value and the screen is
                    // still refreshed.
                    updateFragment();
                }
                break;
            case REQUEST_PROGRAM:
                long programId = data.getLongExtra("program_id", -1);
                if (programId != -1) {
                    try {
                        mProgram = new Program(programId);
                        // A day from a different program is dropped so the day filter never
                        // contradicts the program filter.
                        if (mDay != null && mDay.program_id != programId) mDay = null;
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    updateFragment();
                }
                break;
        }
    }

    /**
     * Calculates the data and fill the ui
     */
    private void updateFragment() {
        // Filter labels change at once on the UI thread; the heavy work runs on a new thread for
        // each call.
        updateFilterViews();

        Thread thread = new Thread(() -> {
            calcData();

            // If the fragment was detached during the calculation, nothing is posted to the UI.
            if (!isAdded()) return;

            // View updates must run on the main thread; both fill methods read the fields calcData
            // just set.
            mAct.runOnUiThread(() -> {
                fillStatSection();
                fillGraphsSection();
            });
        });
        thread.start();
    }

    /**
     * The day row is shown only while a program is selected, since a day is chosen from that
     * program's screen.
     */
    private void updateFilterViews() {
        if (mProgram != null) {
            mTvProgram.setText(mProgram.getName());
            mIvClearProgram.setVisibility(View.VISIBLE);
            mLlDaySection.setVisibility(View.VISIBLE);

            if (mDay != null) {
                mTvDay.setText(mDay.getName(true));
                mIvClearDay.setVisibility(View.VISIBLE);
            } else {
                mTvDay.setText("");
                mIvClearDay.setVisibility(View.GONE);
            }
        } else {
            mTvProgram.setText("");
            mIvClearProgram.setVisibility(View.GONE);
            mLlDaySection.setVisibility(View.GONE);
        }

        if (mDatesType == null) {
            mTvPeriod.setText("");
            mIvClearDates.setVisibility(View.GONE);
            mTvStartDate.setVisibility(View.GONE);
            mTvEndDate.setVisibility(View.GONE);
        } else {
            mIvClearDates.setVisibility(View.VISIBLE);
            mTvPeriod.setText(getCurrentTitle());

            // Only the custom period shows the editable start and end date fields.
            if (mDatesType.equals("custom")) {
                mTvStartDate.setVisibility(View.VISIBLE);
                mTvEndDate.setVisibility(View.VISIBLE);
                mTvStartDate.setText(DateUtils.getMyDate3(mAct, mCustomStartCalendar.getTimeInMillis()));
                mTvEndDate.setText(DateUtils.getMyDate3(mAct, mCustomEndCalendar.getTimeInMillis()));
            } else {
                mTvStartDate.setVisibility(View.GONE);
                mTvEndDate.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners() {
        mTvProgram.setOnClickListener((v) -> {
            Intent intent = NotebookActivity.getStartIntent_choosing(mAct, NotebookActivity.NOTEBOOK_ID_PROGRAMS);
            startActivityForResult(intent, REQUEST_PROGRAM);
        });
        // Clearing the program also clears the day, because the day belongs to that program.
        mIvClearProgram.setOnClickListener((v) -> {
            mProgram = null;
            mDay = null;
            updateFragment();
        });
        // Days are picked from the selected program's screen, so tapping does nothing without a
        // program.
        mTvDay.setOnClickListener((v) -> {
            if (mProgram != null) {
                Intent intent = ProgramActivity.getIntent(mAct, mProgram._id, 2);
                startActivityForResult(intent, REQUEST_DAY);
            }
        });
        mIvClearDay.setOnClickListener((v) -> {
            mDay = null;
            updateFragment();
        });
        mTvPeriod.setOnClickListener((v) -> showChooseDatesDialog());
        // Clearing the period sets it to null, which means all dates; the custom calendars are not
        // touched.
        mIvClearDates.setOnClickListener((v) -> {
            mDatesType = null;
            updateFragment();
        });
        // Only year, month and day change, so the start keeps its time of day (00:00:00 by
        // default).
        mTvStartDate.setOnClickListener((v) -> {
            DatePickerDialog.OnDateSetListener mDateListener = (datePicker, year, month, day) -> {
                mCustomStartCalendar.set(Calendar.YEAR, year);
                mCustomStartCalendar.set(Calendar.MONTH, month);
                mCustomStartCalendar.set(Calendar.DAY_OF_MONTH, day);
                updateFragment();
            };
            DatePickerDialog dialog = new DatePickerDialog(mAct, mDateListener, mCustomStartCalendar.get(Calendar.YEAR),
                    mCustomStartCalendar.get(Calendar.MONTH), mCustomStartCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });
        // Likewise the end keeps its time of day, 23:59:59 by default, so the picked end date is
        // included whole.
        mTvEndDate.setOnClickListener((v) -> {
            DatePickerDialog.OnDateSetListener mDateListener = (datePicker, year, month, day) -> {
                mCustomEndCalendar.set(Calendar.YEAR, year);
                mCustomEndCalendar.set(Calendar.MONTH, month);
                mCustomEndCalendar.set(Calendar.DAY_OF_MONTH, day);
                updateFragment();
            };
            DatePickerDialog dialog = new DatePickerDialog(mAct, mDateListener, mCustomEndCalendar.get(Calendar.YEAR),
                    mCustomEndCalendar.get(Calendar.MONTH), mCustomEndCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();

        });
    }

    /**
     * Calculates the statistics and graph series for the chosen filters
     */
    private void calcData() {
        Workout workout;
        DataPoint dp;

        boolean isResultDurAcc;
        // Runs on the worker thread started by updateFragment; all totals restart from zero.
        mWorkoutsAmount = 0;
        mExercisesAmount = 0;
        mSetsAmount = 0;
        mRepsAmount = 0;
        mTotalTime = 0;
        mTotalTonnage = 0;
        mTotalDistance = 0;
        mTotalCalories = 0;

        // Bounds are resolved first so the query and the later graph X axis use the same period.
        setActualTimes();
        List<DataPoint> dataList1 = new ArrayList<>(); // list of datapoints for tonnage graph
        List<DataPoint> dataList2 = new ArrayList<>(); // ... for duration graph
        List<DataPoint> dataList3 = new ArrayList<>(); // ... for intensity graph (tonnage depending on duration)
        List<DataPoint> dataList4 = new ArrayList<>(); // ... for effort graph
        List<DataPoint> dataList5 = new ArrayList<>(); // ... for calories graph
        // The current program, day and period bounds are passed straight to the query; null and -1
        // mean "no filter" in this fragment.
        List<Workout> workouts = WorkoutManager.get().getWorkouts(mProgram, mDay, mStartTime, mEndTime, true);
        for (int i = 0; i < workouts.size(); i++) {
            workout = workouts.get(i);
            if (workout.getState() != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) continue; // taking only finished workouts
            // Whether the duration is acceptable decides if the workout adds to total time and to
            // the duration and intensity graphs.
            isResultDurAcc = workout.isResultDurationAcceptable();

            mWorkoutsAmount++;
            // Counts, tonnage and distance are added for every finished workout, whether or not
            // its duration was acceptable.
            mTotalTonnage += workout.getSavedStat_tonnage(mWeightUnit);
            mTotalDistance += workout.getSavedStat_distance(mDistanceUnit);
            mExercisesAmount += workout.getSavedStat_exercises();
            mSetsAmount += workout.getSavedStat_sets();
            mRepsAmount += workout.getSavedStat_reps();
            if (isResultDurAcc) {
                mTotalTime += TimeUnit.MILLISECONDS.toSeconds(workout.getResultDuration());
            }

            // The X value is the workout start as a Date; the tap listener and label formatter
            // read it back as epoch millis.
            Date date = new Date(workout.startDateTime);
            float tonnage = workout.getSavedStat_tonnage(mWeightUnit);
            // Workouts with no tonnage are left out of the tonnage graph and the intensity graph.
            if (tonnage > 0) {
                dp = new DataPoint(date, tonnage);
                dataList1.add(dp);
            }
            if (isResultDurAcc) {
                // Milliseconds to minutes, for example 5,400,000 ms / 1000 / 60 = 90 minutes.
                float duration = workout.getResultDuration() / 1000f / 60; // minute
                dp = new DataPoint(date, duration);
                dataList2.add(dp);
                if (tonnage > 0) {
                    // Tonnage divided by duration in hours, for example 4500 over 90 minutes gives
                    // 4500 / 1.5 = 3000 per hour.
                    dp = new DataPoint(date, tonnage / (duration / 60)); // tonnage per hour
                    dataList3.add(dp);
                }
            }
            // Only positive effort values are plotted.
            int effort = workout.getSavedStat_effort_from0to100();
            if (effort > 0) {
                dp = new DataPoint(date, effort);
                dataList4.add(dp);
            }
            // Calories are truncated to int; zero is still counted and plotted, while negative
            // values are skipped entirely.
            int calories = (int) workout.getSavedStat_calories();
            if (calories >= 0) {
                mTotalCalories += calories;
                dp = new DataPoint(date, calories);
                dataList5.add(dp);
            }
        }
        // calculate average numbers
        avgDuration = (mWorkoutsAmount == 0) ? 0 : mTotalTime / mWorkoutsAmount;
        avgTonnage = (mWorkoutsAmount == 0) ? 0 : mTotalTonnage / mWorkoutsAmount;

        // Each list becomes a series in workout query order; an empty list gives an empty series.
        mLgsTonnage = new LineGraphSeries<>(dataList1.toArray(new DataPoint[0]));
        mLgsDuration = new LineGraphSeries<>(dataList2.toArray(new DataPoint[0]));
        mLgsIntensity = new LineGraphSeries<>(dataList3.toArray(new DataPoint[0]));
        mLgsEffort = new LineGraphSeries<>(dataList4.toArray(new DataPoint[0]));
        mLgsCalories = new LineGraphSeries<>(dataList5.toArray(new DataPoint[0]));

        mLgsTonnage.setColor(ContextCompat.getColor(mAct, R.color.gray));
        mLgsDuration.setColor(ContextCompat.getColor(mAct, R.color.yellow_pastel));
        mLgsIntensity.setColor(ContextCompat.getColor(mAct, R.color.green));
        mLgsEffort.setColor(ContextCompat.getColor(mAct, R.color.purple));
        mLgsCalories.setColor(ContextCompat.getColor(mAct, R.color.blue));

        mLgsTonnage.setAnimated(true);
        mLgsDuration.setAnimated(true);
        mLgsIntensity.setAnimated(true);
        mLgsEffort.setAnimated(true);
        mLgsCalories.setAnimated(true);

        mLgsTonnage.setDrawDataPoints(true);
        mLgsDuration.setDrawDataPoints(true);
        mLgsIntensity.setDrawDataPoints(true);
        mLgsEffort.setDrawDataPoints(true);
        mLgsCalories.setDrawDataPoints(true);

        // A single listener serves all five series; on tap it shows the value and date, plus the
        // landmark when exactly one workout on that date has one.
        OnDataPointTapListener onDataPointTapListener = (series, dataPoint) -> {
            Date date = new Date((long) dataPoint.getX());
            List<Workout> workoutsOfDate = WorkoutManager.get().getWorkouts(date);
            String landmark = "";
            if (workoutsOfDate.size() == 1 && workoutsOfDate.get(0).landmark != null) {
                landmark = workoutsOfDate.get(0).landmark;
            }
            String text = String.format("%s - %s %s",
                    MyLib.getWLN((float) dataPoint.getY()),
                    DateUtils.getMyDate3(mAct, (long) dataPoint.getX()),
                    landmark);
            Toast.makeText(mAct, text, Toast.LENGTH_SHORT).show();
        };
        mLgsTonnage.setOnDataPointTapListener(onDataPointTapListener);
        mLgsDuration.setOnDataPointTapListener(onDataPointTapListener);
        mLgsIntensity.setOnDataPointTapListener(onDataPointTapListener);
        mLgsEffort.setOnDataPointTapListener(onDataPointTapListener);
        mLgsCalories.setOnDataPointTapListener(onDataPointTapListener);
    }

    /**
     * Fill the 'statistics' section of ui. Need to execute after method 'calcData'!
     */
    private void fillStatSection() {
        // The float counters are cast to int for display.
        mTvWorkouts.setText(String.valueOf(mWorkoutsAmount));
        mTvExercises.setText(String.valueOf((int) mExercisesAmount));
        mTvSets.setText(String.valueOf((int) mSetsAmount));
        mTvReps.setText(String.valueOf((int) mRepsAmount));

        String hSocr = mApp.getString(R.string.unit_hour_msg);
        // Integer division gives whole hours: 5400 s shows as 1, and anything under an hour shows
        // 0.
        String tSocr = String.valueOf((int) (mTotalTime) / 3600); // hours
        mTvTotalTime.setText(String.format("%s %s", tSocr, hSocr));

        // Seconds go back to millis for the formatter; the fraction of a second is dropped by the
        // long cast.
        mTvAvgDuration.setText(DateUtils.getFormattedTimeByMillis(TimeUnit.SECONDS.toMillis((long) avgDuration)));

        String wuSocr = UnitHelper.getUnit(mAct, mWeightUnit);
        String twAmount = MyLib.getWLN(mTotalTonnage);
        mTvTotalTonnage.setText(String.format("%s %s", twAmount, wuSocr));

        wuSocr = UnitHelper.getUnit(mAct, mWeightUnit);
        String awAmount = MyLib.getWLN(avgTonnage);
        mTvAvgTonnage.setText(String.format("%s %s", awAmount, wuSocr));

        String duSocr = UnitHelper.getUnit(mAct, mDistanceUnit);
        String tdAmount = MyLib.getWLN(mTotalDistance);
        mTvTotalDistance.setText(String.format("%s %s", tdAmount, duSocr));
        mTvTotalCalories.setText(MyLib.getWLN(mTotalCalories));
    }

    /**
     * Old graphs are removed first so each update replaces the graphs instead of stacking new
     * ones.
     */
    private void fillGraphsSection() {
        mFlGraphTonnage.removeAllViews();
        mFlGraphTonnage.addView(getGraphView(mLgsTonnage, getString(R.string.stat_tonnageGraph_title)));
        mFlGraphDuration.removeAllViews();
        mFlGraphDuration.addView(getGraphView(mLgsDuration, getString(R.string.stat_durationGraph_title)));
        mFlGraphIntensity.removeAllViews();
        mFlGraphIntensity.addView(getGraphView(mLgsIntensity, getString(R.string.stat_intensityGraph_title)));
        mFlGraphEffort.removeAllViews();
        mFlGraphEffort.addView(getGraphView(mLgsEffort, getString(R.string.stat_effortGraph_title)));
        mFlGraphCalories.removeAllViews();
        mFlGraphCalories.addView(getGraphView(mLgsCalories, getString(R.string.title_calories)));
    }

    private GraphView getGraphView(LineGraphSeries<DataPoint> lineGraphSeries, String title) {
        final GraphView graph;
        final NumberFormat nf;

        // If the lowest and highest X are equal, as with a single point, zooming is turned off
        // below.
        double defMinX = lineGraphSeries.getLowestValueX();
        double defMaxX = lineGraphSeries.getHighestValueX();
        boolean isMoreDate = (defMinX != defMaxX);

        // Y-axis labels are shown without decimals.
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        graph = new GraphView(mAct);
        graph.setTitle(title);

        graph.addSeries(lineGraphSeries);
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                // X values above 1 are shown as dates; smaller ones show an infinity sign.
                if (isValueX) {
                    if (value > 1) {
                        return DateUtils.getMyDate1(mAct, (long) value);
                    } else {
                        return "\u221E";
                    }
                } else {
                    return nf.format(value);
                }
            }
        });
        // Three X labels with human rounding off, so the labels stay at the exact manual bounds
        // set below.
        graph.getGridLabelRenderer().setNumHorizontalLabels(3);
        graph.getGridLabelRenderer().setHumanRounding(false);
        // The Y axis is pinned to the series' own lowest and highest values.
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(lineGraphSeries.getLowestValueY());
        graph.getViewport().setMaxY(lineGraphSeries.getHighestValueY());
        graph.getViewport().setXAxisBoundsManual(true);
        // With no period the X axis spans only the plotted points; with a period it spans the
        // whole period, even where there are no workouts.
        if (mDatesType == null) {
            graph.getViewport().setMinX(defMinX);
            graph.getViewport().setMaxX(defMaxX);
        } else {
            graph.getViewport().setMinX(mStartTime);
            graph.getViewport().setMaxX(mEndTime);
        }
        graph.getViewport().setScalable(isMoreDate);

        return graph;
    }

    private void showChooseDatesDialog() {
        // Gives -1 when the current period is not in the values array, so no item is preselected
        // and no reset button is added.
        int checkedItem = getCurrentPos();

        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.stat_chooseDates_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(mDatesTitles, checkedItem, (dialog, which) -> {
                    // Choosing an item stores its code; the next calcData turns it into bounds
                    // through setActualTimes.
                    mDatesType = mDatesValues[which];
                    updateFragment();
                    dialog.dismiss();
                });
        if (checkedItem != -1) {
            // Reset reuses the clear icon's click handler, so clearing behaves the same from
            // either control.
            b.setNeutralButton(R.string.filter_reset_action, (dialog, which) -> mIvClearDates.performClick());
        }
        b.show();
    }

    /**
     * @return position of 'mDatesType' in array 'mDatesValues', or '-1'
     */
    private int getCurrentPos() {
        // Linear search over the codes; a null mDatesType never matches, because equals is called
        // on the array element.
        int result = -1;
        for (int i = 0; i < mDatesValues.length; i++) {
            if (mDatesValues[i].equals(mDatesType)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the title at the code's index, or null when the current period is not in the array.
     */
    private String getCurrentTitle() {
        int pos = getCurrentPos();
        if (pos >= 0 && pos < mDatesValues.length) {
            return mDatesTitles[pos];
        }
        return null;
    }

    /**
     * Turns mDatesType into mStartTime and mEndTime; it is called from calcData before every
     * query.
     */
    private void setActualTimes() {
        if (mDatesType == null) {
            // no period filter
            mStartTime = -1;
            mEndTime = -1;
        } else if (mDatesType.equals("custom")) {
            // take user values
            mStartTime = mCustomStartCalendar.getTimeInMillis();
            mEndTime = mCustomEndCalendar.getTimeInMillis();
        } else {
            // Preset periods start today at 00:00:00 and end today at 23:59:59 before the switch
            // moves them; a code not in the switch leaves just today.
            Calendar calendarSt = Calendar.getInstance();
            calendarSt.set(Calendar.HOUR_OF_DAY, 0);
            calendarSt.set(Calendar.MINUTE, 0);
            calendarSt.set(Calendar.SECOND, 0);
            Calendar calendarEd = Calendar.getInstance();
            calendarEd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEd.set(Calendar.MINUTE, 59);
            calendarEd.set(Calendar.SECOND, 59);
            switch (mDatesType) {
                case DATES_TYPE_THIS_YEAR:
                    calendarSt.set(Calendar.DAY_OF_YEAR, 1);
                    break;
                case DATES_TYPE_LAST_YEAR:
                    // Both ends move back a year; the end is then set to that year's last day, 365
                    // or 366 by getActualMaximum.
                    calendarSt.add(Calendar.YEAR, -1);
                    calendarSt.set(Calendar.DAY_OF_YEAR, 1);
                    calendarEd.add(Calendar.YEAR, -1);
                    calendarEd.set(Calendar.DAY_OF_YEAR, calendarEd.getActualMaximum(Calendar.DAY_OF_YEAR));
                    break;
                case DATES_TYPE_THIS_MONTH:
                    calendarSt.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                case DATES_TYPE_LAST_MONTH:
                    // On March 15 this gives a start of February 1 00:00:00 and an end of the last
                    // day of February at 23:59:59, since getActualMaximum is read after moving
                    // back a month.
                    calendarSt.add(Calendar.MONTH, -1);
                    calendarSt.set(Calendar.DAY_OF_MONTH, 1);
                    calendarEd.add(Calendar.MONTH, -1);
                    calendarEd.set(Calendar.DAY_OF_MONTH, calendarEd.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
                case DATES_TYPE_7_DAYS:
                    // The start is 7 days before today at midnight and the end is today, so 8
                    // calendar days are included; the 30 and 90 day cases work the same way.
                    calendarSt.add(Calendar.DAY_OF_YEAR, -7);
                    break;
                case DATES_TYPE_30_DAYS:
                    calendarSt.add(Calendar.DAY_OF_YEAR, -30);
                    break;
                case DATES_TYPE_90_DAYS:
                    calendarSt.add(Calendar.DAY_OF_YEAR, -90);
                    break;
            }
            mStartTime = calendarSt.getTimeInMillis();
            mEndTime = calendarEd.getTimeInMillis();
        }
    }
}
