/*
 * Shows progress charts for one exercise across past workouts, filtered by a period and an
 * optional program day (landmark). onCreateView reads the arguments and the saved period, then
 * updateAllViews refreshes the filter labels and starts a background thread in which calcSeries
 * loads the matching workout exercises, sorts them by start time and turns each into data points
 * through searchPoints. Back on the UI thread, fillGraphsSection builds one GraphView per
 * non-empty series and shows a hint when there are none. Every filter change from the listeners
 * and choice dialogs goes back through updateAllViews, and a generation counter makes older
 * calculations drop their results.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class WExerciseProgressFragment extends MyFragment {
    private static final String ARGUMENT_TH_EXERCISE_ID = "th_exercise_id";
    private static final String ARGUMENT_LANDMARK = "landmark";
    /**
     * Period keys matched by isPeriodTypeValid and calcSeries; the resource array periodValues is
     * looked up against these same strings, so its entries must use them.
     */
    private static final String PERIOD_TYPE_LAST_30D = "last30d";
    private static final String PERIOD_TYPE_LAST_90D = "last90d";
    private static final String PERIOD_TYPE_THIS_MONTH = "thisM";
    private static final String PERIOD_TYPE_LAST_MONTH = "lastM";
    private static final String PERIOD_TYPE_THIS_YEAR = "thisY";
    private static final String PERIOD_TYPE_LAST_YEAR = "lastY";

    public static final String PERIOD_TYPE_LAST_5W = "last5w";
    private static final String PERIOD_TYPE_LAST15W = "last15w";

    /**
     * Exercise whose workout history is charted; set once in onCreateView and read by calcSeries
     * and the day listener.
     */
    private ThExercise mThExercise;
    /**
     * Sorted result of the last calcSeries run, replaced from the background thread; the tap
     * listener searches it to map a tapped point back to its workout exercise.
     */
    private List<WExercise> mWExercises = new ArrayList<>();
    /**
     * Null means no period filter; the clear icon and the reset button set it to null.
     */
    private String mPeriodType = PERIOD_TYPE_LAST_5W; // default
    /**
     * Landmark filter passed to the query; null means all days. Starts with the value passed to
     * newInstance.
     */
    private String mDay;

    private String[] mPeriodTitles;
    private String[] mPeriodValues;
    private FrameLayout mFlGraphEffort;
    private FrameLayout mFlGraphTime;
    private FrameLayout mFlGraphAvgRestTime;
    private FrameLayout mFlGraphDistance;
    private FrameLayout mFlGraphKpsh;
    private FrameLayout mFlGraphTonnage;
    private TextView mTvPeriod;
    private ImageView mIvClearPeriod;
    private TextView mTvDay;
    private ImageView mIvClearDay;
    private LineGraphSeries<DataPoint> mLgsMaxWeight;
    private LineGraphSeries<DataPoint> mLgsMax1RM;
    private FrameLayout mFlGraphMax1RM;
    private FrameLayout mFlGraphMaxWeight;
    private LineGraphSeries<DataPoint> mLgsTonnage;
    private LineGraphSeries<DataPoint> mLgsKpsh;
    private LineGraphSeries<DataPoint> mLgsDistance;
    private LineGraphSeries<DataPoint> mLgsTime;
    private LineGraphSeries<DataPoint> mLgsAvgRestTime;
    private LineGraphSeries<DataPoint> mLgsEffort;
    private LinearLayout mLlHintRoot;
    private boolean mIsAnyGraphShown;
    /**
     * Serializes calcSeries runs so that two background threads never fill the series fields at
     * the same time.
     */
    private final Object mCalcLock = new Object();
    /**
     * Bumped on each updateAllViews call; a thread whose captured number no longer matches skips
     * its work or its UI update.
     */
    private volatile int mCalcGeneration;

    /**
     * The exercise id and landmark travel in the arguments Bundle, so they are read again in
     * onCreateView when the fragment is recreated.
     */
    public static WExerciseProgressFragment newInstance(long thExerciseId, String landmark) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENT_TH_EXERCISE_ID, thExerciseId);
        arguments.putString(ARGUMENT_LANDMARK, landmark);

        WExerciseProgressFragment fragment = new WExerciseProgressFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exec_progress, container, false);

        // Without arguments, and below when the exercise cannot be loaded, no view is returned and
        // nothing else in the fragment is set up.
        if (getArguments() == null) {
            return null;
        }
        long thExerciseId = getArguments().getLong(ARGUMENT_TH_EXERCISE_ID, -1);
        mDay = getArguments().getString(ARGUMENT_LANDMARK);

        try {
            mThExercise = new ThExercise(thExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        // The views must be bound before updateAllViews, because updateFilterSection writes to
        // them straight away.
        mTvPeriod = v.findViewById(R.id.tv_period);
        mIvClearPeriod = v.findViewById(R.id.iv_clearPeriod);
        mTvDay = v.findViewById(R.id.tv_day);
        mIvClearDay = v.findViewById(R.id.iv_clearDay);
        mLlHintRoot = v.findViewById(R.id.ll_hintRoot);

        mFlGraphMaxWeight = v.findViewById(R.id.fl_graphMaxWeight);
        mFlGraphMax1RM = v.findViewById(R.id.fl_graphMax1RM);
        mFlGraphTonnage = v.findViewById(R.id.fl_graphTonnage);
        mFlGraphKpsh = v.findViewById(R.id.fl_graphKpsh);
        mFlGraphDistance = v.findViewById(R.id.fl_graphDistance);
        mFlGraphTime = v.findViewById(R.id.fl_graphTime);
        mFlGraphAvgRestTime = v.findViewById(R.id.fl_graphAvgRestTime);
        mFlGraphEffort = v.findViewById(R.id.fl_graphEffort);

        mPeriodTitles = mApp.getResources().getStringArray(R.array.periodTitles);
        mPeriodValues = mApp.getResources().getStringArray(R.array.periodValues);

        // keep the keyboard hidden
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The saved period from ConfigManager replaces the default only when it is one of the
        // known keys; anything else, null included, keeps last5w.
        if (isPeriodTypeValid(ConfigManager.INSTANCE.getProgressPeriodType())) {
            mPeriodType = ConfigManager.INSTANCE.getProgressPeriodType();
        }

        updateAllViews();

        setHasOptionsMenu(true);
        setListeners();
        return v;
    }

    /**
     * Returns true only for an exact match with one of the eight period keys; null never equals a
     * key, so it gives false.
     */
    public static boolean isPeriodTypeValid(String periodType) {
        String[] values = {PERIOD_TYPE_LAST_30D, PERIOD_TYPE_LAST_90D, PERIOD_TYPE_THIS_MONTH,
                PERIOD_TYPE_LAST_MONTH, PERIOD_TYPE_THIS_YEAR, PERIOD_TYPE_LAST_YEAR,
                PERIOD_TYPE_LAST_5W, PERIOD_TYPE_LAST15W};
        for (String value : values) {
            if (value.equals(periodType)) {
                return true;
            }
        }
        return false;
    }

    private void setListeners() {
        // When progress is locked, both changing and clearing the period show a snackbar instead;
        // the day filter stays usable either way.
        mTvPeriod.setOnClickListener(view -> {
            if (isLockProgress()) {
                mAct.showAvailableInProSnackbar("startBuyAct_chooseProgressPeriod");
            } else {
                showChoosePeriodDialog();
            }
        });

        mIvClearPeriod.setOnClickListener(view -> {
            if (isLockProgress()) {
                mAct.showAvailableInProSnackbar("startBuyAct_clearProgressPeriod");
            } else {
                mPeriodType = null;
                updateAllViews();
            }
        });

        mTvDay.setOnClickListener(view -> {
            // Offers the landmarks that WorkoutManager returns for this exercise; an empty list
            // shows a toast and no dialog.
            List<String> dayList = WorkoutManager.get().getLandmarks(mThExercise);
            if (dayList.size() == 0) {
                Toast.makeText(mAct, R.string.wExercise_notFound_error, Toast.LENGTH_SHORT).show();
                return;
            }
            showChooseDayDialog(dayList);
        });
        mIvClearDay.setOnClickListener(view -> {
            mDay = null;
            updateAllViews();
        });
        mLlHintRoot.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.wExercise_progressHint_msg)));
    }

    /**
     * Locked only when the app lacks full access and the config flag does not allow changing the
     * period.
     */
    private boolean isLockProgress() {
        return !mApp.isFullAccess() && !ConfigManager.INSTANCE.getAllowChangeProgressPeriod();
    }

    /**
     * Runs on the UI thread, since every caller is onCreateView, a click listener or a dialog
     * callback, so the increment of mCalcGeneration is never raced.
     */
    private void updateAllViews() {
        updateFilterSection();

        // Example: two quick filter changes give generations 4 and 5; thread 4 either finds 5
        // current and returns at once, or it finishes calcSeries but its UI post is skipped
        // because 4 no longer matches.
        final int generation = ++mCalcGeneration;
        new Thread(() -> {
            synchronized (mCalcLock) {
                if (generation != mCalcGeneration) {
                    return;
                }
                calcSeries();
            }

            // The graphs are only rebuilt while the activity is alive and the fragment still
            // attached, since fillGraphView creates views from mAct and reads strings with
            // getString.
            if (!mAct.isFinishing() && isAdded()) {
                mAct.runOnUiThread(() -> {
                    if (generation == mCalcGeneration) {
                        fillGraphsSection();
                    }
                });
            }
        }).start();
    }

    /**
     * Each filter shows its current value with a clear icon, or an empty label with the icon
     * hidden when it is null.
     */
    private void updateFilterSection() {
        if (mPeriodType == null) {
            mTvPeriod.setText("");
            mIvClearPeriod.setVisibility(View.GONE);
        } else {
            mTvPeriod.setText(getPeriodCurrentTitle());
            mIvClearPeriod.setVisibility(View.VISIBLE);
        }
        if (mDay == null) {
            mTvDay.setText("");
            mIvClearDay.setVisibility(View.GONE);
        } else {
            mTvDay.setText(mDay);
            mIvClearDay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns mPeriodType into either a time window (minTime to maxTime in milliseconds) or a count
     * of recent entries (lastCount); unused bounds stay at -1, and with no period all three stay
     * at -1.
     */
    private void calcSeries() {
        long minTime = -1;
        long maxTime = -1;
        int lastCount = -1;
        if (mPeriodType != null) {
            // The window starts at 00:00:00 and ends at 23:59:59 of the current day; each case
            // then moves or pins those two calendars.
            Calendar startCal = Calendar.getInstance();
            startCal.set(Calendar.HOUR_OF_DAY, 00);
            startCal.set(Calendar.MINUTE, 00);
            startCal.set(Calendar.SECOND, 00);
            Calendar endCal = Calendar.getInstance();
            endCal.set(Calendar.HOUR_OF_DAY, 23);
            endCal.set(Calendar.MINUTE, 59);
            endCal.set(Calendar.SECOND, 59);

            switch (mPeriodType) {
                case PERIOD_TYPE_LAST_30D:
                    // Example: on 15 March, last30d runs from 14 February 00:00:00 to 15 March
                    // 23:59:59.
                    startCal.add(Calendar.DAY_OF_YEAR, -30);
                    minTime = startCal.getTimeInMillis();
                    maxTime = endCal.getTimeInMillis();
                    break;
                case PERIOD_TYPE_LAST_90D:
                    startCal.add(Calendar.DAY_OF_YEAR, -90);
                    minTime = startCal.getTimeInMillis();
                    maxTime = endCal.getTimeInMillis();
                    break;
                case PERIOD_TYPE_THIS_MONTH:
                    startCal.set(Calendar.DAY_OF_MONTH, 1);
                    minTime = startCal.getTimeInMillis();
                    maxTime = endCal.getTimeInMillis();
                    break;
                case PERIOD_TYPE_LAST_MONTH:
                    // Example: on 15 March the start becomes 1 February 00:00:00, and the end
                    // moves to February and then to its actual last day, 28 or 29, at 23:59:59.
                    startCal.add(Calendar.MONTH, -1);
                    startCal.set(Calendar.DAY_OF_MONTH, 1);
                    minTime = startCal.getTimeInMillis();
                    endCal.add(Calendar.MONTH, -1);
                    endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    maxTime = endCal.getTimeInMillis();
                    break;
                case PERIOD_TYPE_THIS_YEAR:
                    startCal.set(Calendar.DAY_OF_YEAR, 1);
                    minTime = startCal.getTimeInMillis();
                    maxTime = endCal.getTimeInMillis();
                    break;
                case PERIOD_TYPE_LAST_YEAR:
                    // Last year uses day 1 of the previous year through getActualMaximum of
                    // DAY_OF_YEAR, so 365 or 366 depending on leap years.
                    startCal.add(Calendar.YEAR, -1);
                    startCal.set(Calendar.DAY_OF_YEAR, 1);
                    minTime = startCal.getTimeInMillis();
                    endCal.add(Calendar.YEAR, -1);
                    endCal.set(Calendar.DAY_OF_YEAR, endCal.getActualMaximum(Calendar.DAY_OF_YEAR));
                    maxTime = endCal.getTimeInMillis();
                    break;
                // The week-based periods set no time bounds and pass only a count to the query.
                case PERIOD_TYPE_LAST_5W:
                    lastCount = 5;
                    break;
                case PERIOD_TYPE_LAST15W:
                    lastCount = 15;
                    break;
            }
        }

        List<DataPoint> dataPointsMaxWeight = new ArrayList<>();
        List<DataPoint> dataPointsTonnage = new ArrayList<>();
        List<DataPoint> dataPointsKpsh = new ArrayList<>();
        List<DataPoint> dataPointsDistance = new ArrayList<>();
        List<DataPoint> dataPointsTime = new ArrayList<>();
        List<DataPoint> dataPointsMax1RM = new ArrayList<>();
        List<DataPoint> dataPointsAvgRestTime = new ArrayList<>();
        List<DataPoint> dataPointsEffort = new ArrayList<>();

        // define countAfterDot for progress part
        int countAfterDot = LocaleManager.getInstance().isMetricSystem() ? 1 : 3;
        int countAfterDotTonnage = LocaleManager.getInstance().isMetricSystem() ? 2 : 3;

        List<WExercise> wExercises = WorkoutManager.get().getRelationWExercises(mThExercise, mDay,
                minTime, maxTime, lastCount);

        // sort by start time
        Collections.sort(wExercises, (wExercise1, wExercise2) -> {
            long date1 = wExercise1.startDateTime;
            long date2 = wExercise2.startDateTime;
            return Long.compare(date1, date2);
        });
        // Published before the points are built, so the tap listener sees the same list that the
        // series come from.
        mWExercises = wExercises;

        for (WExercise wExercise : wExercises) {
            searchPoints(wExercise, countAfterDot, countAfterDotTonnage,
                    dataPointsMaxWeight, dataPointsTonnage, dataPointsKpsh, dataPointsDistance,
                    dataPointsTime, dataPointsMax1RM, dataPointsAvgRestTime, dataPointsEffort);
        }

        // Each series is null when it has no points, and fillGraphView hides that chart.
        mLgsMaxWeight = getLineGraphSeries(dataPointsMaxWeight, R.color.red);
        mLgsMax1RM = getLineGraphSeries(dataPointsMax1RM, R.color.orange_pastel);
        mLgsTonnage = getLineGraphSeries(dataPointsTonnage, R.color.gray);
        mLgsKpsh = getLineGraphSeries(dataPointsKpsh, R.color.blue);
        mLgsDistance = getLineGraphSeries(dataPointsDistance, R.color.green_pastel);
        mLgsTime = getLineGraphSeries(dataPointsTime, R.color.blue_primary);
        mLgsAvgRestTime = getLineGraphSeries(dataPointsAvgRestTime, R.color.yellow_pastel);
        mLgsEffort = getLineGraphSeries(dataPointsEffort, R.color.purple);
    }

    /**
     * Returns null for an empty list; otherwise a colored, animated series that draws its points
     * and reacts to taps.
     */
    private LineGraphSeries<DataPoint> getLineGraphSeries(List<DataPoint> dataPoints, int colorResId) {
        LineGraphSeries<DataPoint> lgs = null;
        if (dataPoints.size() > 0) {
            DataPoint[] dpArray = new DataPoint[dataPoints.size()];
            dataPoints.toArray(dpArray);
            lgs = new LineGraphSeries<>(dpArray);
            lgs.setColor(ContextCompat.getColor(mAct, colorResId));
            lgs.setAnimated(true);
            lgs.setDrawDataPoints(true);
            lgs.setOnDataPointTapListener(mOnDataPointTapListener);
        }
        return lgs;
    }

    /**
     * The x value of every point is a workout exercise start time in milliseconds, so an exact
     * match on startDateTime finds the tapped entry; with no match nothing happens.
     */
    private final OnDataPointTapListener mOnDataPointTapListener = (series, dataPoint) -> {
        Date date = new Date((long) dataPoint.getX()); // in milliseconds
        WExercise wExercise = null;

        // search in mWExercises
        for (WExercise oneWExercise : mWExercises) {
            if (oneWExercise.startDateTime == date.getTime()) {
                wExercise = oneWExercise;
                break;
            }
        }

        if (wExercise == null) {
            return;
        }
        // A workout with no landmark shows an empty tail in the snackbar text.
        String landmark = wExercise.getOwner().landmark != null
                ? wExercise.getOwner().landmark
                : "";
        String msg = String.format("%s - %s %s",
                MyLib.getWLN((float) dataPoint.getY()),
                DateUtils.getMyDate3(mAct, (long) dataPoint.getX()),
                landmark);
        final WExercise finalWExercise = wExercise;
        // The snackbar action opens the history screen for the tapped entry, passing its id under
        // the wExerciseId extra.
        mAct.showCommonSnackbar(msg, getString(R.string.action_open), () -> {
            Intent intent = new Intent(mAct, WExerciseHistoryInfoActivity.class);
            intent.putExtra("wExerciseId", finalWExercise.id);
            startActivity(intent);
        });
    };

    private void searchPoints(WExercise wExercise, int countAfterDot, int countAfterDotTonnage,
                              List<DataPoint> dataPointsMaxWeight,
                              List<DataPoint> dataPointsTonnage,
                              List<DataPoint> dataPointsKpsh,
                              List<DataPoint> dataPointsDistance,
                              List<DataPoint> dataPointsTime,
                              List<DataPoint> dataPointsMax1RM,
                              List<DataPoint> dataPointsAvgRestTime,
                              List<DataPoint> dataPointsEffort) {
        // Weight-tracking entries give three points: the largest full set weight, the largest 1RM
        // and the saved tonnage.
        if (wExercise.isMeasureWeight) {
            float maxW = 0;
            float max1RM = 0;
            int iSet = 1;
            for (Set set : wExercise.getSets()) {
                // The first set initializes both maxima and later sets can only raise them;
                // example: full weights 60, 80, 70 give maxW 80. With no sets both stay 0.
                if (iSet++ == 1) {
                    maxW = set.getFullWeight(countAfterDot);
                    max1RM = set.get1RM(countAfterDot);
                } else {
                    if (set.getFullWeight(countAfterDot) > maxW) {
                        maxW = set.getFullWeight(countAfterDot);
                    }
                    float oneRM = set.get1RM(countAfterDot);
                    if (oneRM > max1RM) {
                        max1RM = oneRM;
                    }
                }
            }
            dataPointsMaxWeight.add(new DataPoint(new Date(wExercise.startDateTime), maxW));
            float tonnage = wExercise.getSavedStat_tonnage(countAfterDotTonnage);
            dataPointsTonnage.add(new DataPoint(new Date(wExercise.startDateTime), tonnage));
            // The 1RM maximum is cast to long before plotting, so 102.7 is plotted as 102.
            dataPointsMax1RM.add(new DataPoint(new Date(wExercise.startDateTime), (long) max1RM));
        }
        if (wExercise.isMeasureDistance) {
            // Metric locales pass 13 and others 15 to the distance getter.
            int multiplyTimes = LocaleManager.getInstance().isMetricSystem() ? 13 : 15;
            float distance = wExercise.getSavedStat_distance(multiplyTimes);
            dataPointsDistance.add(new DataPoint(new Date(wExercise.startDateTime), distance));
        }
        if (wExercise.isMeasureTime) {
            float timeInMin = wExercise.getSavedStat_timeInMin();
            dataPointsTime.add(new DataPoint(new Date(wExercise.startDateTime), timeInMin));
        }
        // Every entry adds a point to this series, whatever it measures.
        dataPointsKpsh.add(new DataPoint(new Date(wExercise.startDateTime), wExercise.getSavedStat_repsAmount()));

        long avgRestTimeInSec = wExercise.getSavedStat_avgRestTimeInSeconds();
        // Averages of zero or below and of 600 seconds or more are left off the rest-time chart;
        // example: 95 is kept, 0 and 700 are not.
        if (avgRestTimeInSec > 0 && avgRestTimeInSec < 600) //if avg rest time value is valid [0:10]
            dataPointsAvgRestTime.add(new DataPoint(new Date(wExercise.startDateTime), avgRestTimeInSec));

        int hardSense = wExercise.getSavedStat_hardSenseAuto_from0to100();
        // Entries with an effort value of 0 or below get no point on the effort chart.
        if (hardSense > 0) {
            dataPointsEffort.add(new DataPoint(new Date(wExercise.startDateTime), wExercise.getSavedStat_hardSenseAuto_from0to100()));
        }
    }

    /**
     * The flag is reset and then set by any fillGraphView call that shows a chart; the hint is
     * visible only when all eight series are null.
     */
    private void fillGraphsSection() {
        mIsAnyGraphShown = false;
        fillGraphView(mFlGraphMaxWeight, mLgsMaxWeight, R.string.record_maxWeight_title);
        fillGraphView(mFlGraphMax1RM, mLgsMax1RM, R.string.record_max1RM_title);
        fillGraphView(mFlGraphTonnage, mLgsTonnage, R.string.record_maxTonnage_title);
        fillGraphView(mFlGraphKpsh, mLgsKpsh, R.string.wExercise_graphKpsh_title);
        fillGraphView(mFlGraphDistance, mLgsDistance, R.string.wExercise_distance_title);
        fillGraphView(mFlGraphTime, mLgsTime, R.string.wExercise_time_title);
        fillGraphView(mFlGraphAvgRestTime, mLgsAvgRestTime, R.string.wExercise_avgRestTime_title);
        fillGraphView(mFlGraphEffort, mLgsEffort, R.string.wExercise_effort_title);
        mLlHintRoot.setVisibility(mIsAnyGraphShown ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds {@link GraphView} to {@code fl}. If {@code lgs} is null, adds nothing.
     */
    private void fillGraphView(FrameLayout fl, LineGraphSeries<DataPoint> lgs, int strResId) {
        // The container is hidden first and made visible only for a non-null series, so stale
        // charts from an earlier filter disappear.
        fl.setVisibility(View.GONE);
        if (lgs != null) {
            fl.setVisibility(View.VISIBLE);
            // Old views are removed so that refreshing does not stack a second graph in the same
            // container.
            fl.removeAllViews();
            GraphView graphView = getGraphView(lgs, getString(strResId));
            fl.addView(graphView);
            mIsAnyGraphShown = true;
        }
    }

    private GraphView getGraphView(LineGraphSeries<DataPoint> lgs, String title) {
        GraphView graphView = new GraphView(mAct);
        graphView.setTitle(title);
        graphView.addSeries(lgs);
        // format labels
        NumberFormat nf = NumberFormat.getInstance();
        // Y labels show whole numbers in the default locale format; example: 72.6 becomes "73".
        nf.setMaximumFractionDigits(0);
        graphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    // show normal date on X axis
                    if (value > 1) {
                        // X values above 1 are start times and are shown as dates; values of 1 or
                        // less show the infinity sign.
                        return DateUtils.getMyDate1(mAct, (long) value);
                    }
                    return "\u221e"; // infinity char
                } else {
                    // format Y axis
                    return nf.format(value);
                }
            }
        });
        // Human rounding is turned off so the three date labels fall on the actual data range
        // rather than rounded values.
        graphView.getGridLabelRenderer().setNumHorizontalLabels(3); // show only 3 labels (begin, middle, end date)
        graphView.getGridLabelRenderer().setHumanRounding(false);

        // set viewport of the graph
        Viewport viewport = graphView.getViewport();
        // Both axes are pinned to the lowest and highest values of the series, so the chart spans
        // exactly the plotted points.
        viewport.setYAxisBoundsManual(true);
        viewport.setMinY(lgs.getLowestValueY());
        viewport.setMaxY(lgs.getHighestValueY());
        viewport.setXAxisBoundsManual(true);
        viewport.setMinX(lgs.getLowestValueX());
        viewport.setMaxX(lgs.getHighestValueX());

        return graphView;
    }

    private void showChoosePeriodDialog() {
        // The period titles and values arrays are parallel; the index of the current key marks the
        // checked item, and -1 (null or unknown key) checks none.
        int checkedItemIndex = Arrays.asList(mPeriodValues).indexOf(mPeriodType);
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_period)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(mPeriodTitles, checkedItemIndex, (dialogInterface, which) -> {
                    // Picking an item stores its key, refreshes labels and graphs, and closes the
                    // dialog.
                    mPeriodType = mPeriodValues[which];
                    updateAllViews();
                    dialogInterface.dismiss();
                });
        // The reset button is only offered when a period is selected, and it goes through the
        // clear icon's listener so the lock check applies.
        if (checkedItemIndex != -1) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action, (dialogInterface, which) ->
                    mIvClearPeriod.performClick());
        }

        dialogBuilder.show();
    }

    private String getPeriodCurrentTitle() {
        String result = null;
        // Returns the title at the same index as the current key, or null when the key is null or
        // not in the values array.
        int index = Arrays.asList(mPeriodValues).indexOf(mPeriodType);
        if (index >= 0 && index < mPeriodValues.length) {
            result = mPeriodTitles[index];
        }
        return result;
    }

    private void showChooseDayDialog(List<String> dayList) {
        // The current landmark is preselected if it is in the list; otherwise no item is checked
        // and no reset button is added.
        int checkedItemIndex = dayList.indexOf(mDay);

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_programDay)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(dayList.toArray(new String[0]), checkedItemIndex,
                        (dialog, which) -> {
                            // Selecting a day stores it and recalculates the graphs; reset reuses
                            // the clear icon's listener, which sets mDay to null.
                            mDay = dayList.get(which);
                            updateAllViews();
                            dialog.dismiss();
                        });
        if (checkedItemIndex != -1) {
            dialogBuilder.setNeutralButton(R.string.filter_reset_action, (dialog, which) ->
                    mIvClearDay.performClick());
        }
        dialogBuilder.show();
    }
}
