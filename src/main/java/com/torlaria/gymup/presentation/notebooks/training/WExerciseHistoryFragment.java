/*
 * Lists past performances of one handbook exercise, filtered by a period and by a landmark such as
 * a program day. onCreateView reads the arguments, builds the filter header and the empty-list
 * hint footer, and takes the saved period type from ConfigManager if it is a known value. It then
 * calls updateAllViews. The filter listeners and both choice dialogs change mPeriodType or
 * mLandmark and call updateAllViews again, which turns the period into a date range or a count
 * limit, queries WorkoutManager and replaces the adapter. A tap on an entry goes to
 * mItemClickListener if one is set, otherwise it opens WExerciseHistoryInfoActivity. Period
 * changes are blocked by isLockHistory.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Fragment represents searched performed wExercises.
 */
public class WExerciseHistoryFragment extends MyFragment {

    private static final String ARGUMENT_TH_EXERCISE_ID = "thExerciseId";
    /**
     * A null landmark means no landmark filter.
     */
    private static final String ARGUMENT_LANDMARK = "landmark"; // e.g. program's day

    /**
     * Default period type: show only the last five performances.
     */
    public static final String PERIOD_TYPE_LAST_5W = "last5w";
    private static final String PERIOD_TYPE_LAST15W = "last15w";
    private static final String PERIOD_TYPE_LAST_30D = "last30d";
    private static final String PERIOD_TYPE_LAST_90D = "last90d";
    private static final String PERIOD_TYPE_THIS_MONTH = "thisM";
    private static final String PERIOD_TYPE_LAST_MONTH = "lastM";
    private static final String PERIOD_TYPE_THIS_YEAR = "thisY";
    private static final String PERIOD_TYPE_LAST_YEAR = "lastY";

    private ItemClickListener mItemClickListener;
    private ImageView mIvClearPeriod;
    private ImageView mIvClearDay;
    private TextView mTvDay;
    private TextView mTvPeriod;
    private ListView mLvPastResults;
    private View mViFooter;
    /**
     * Null means no period filter. updateAllViews then passes -1 for both dates and for the count.
     */
    private String mPeriodType = PERIOD_TYPE_LAST_5W; // current period type
    /**
     * Filled from resources and paired by index with mPeriodValues, so title i is shown for value
     * i.
     */
    private String[] mPeriodTitles;
    private String[] mPeriodValues;
    private int mWeightUnit; // for wExercise result
    private int mDistanceUnit; // for wExercise result
    private String mLandmark; // currently selected landmark
    private ThExercise mThExercise;
    /**
     * Replaced on every updateAllViews. Item clicks map list positions into this list.
     */
    private List<WExercise> mWExercises; // depends on the filter

    public static WExerciseHistoryFragment newInstance(long thExerciseId, String landmark) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_EXERCISE_ID, thExerciseId);
        args.putString(ARGUMENT_LANDMARK, landmark);

        WExerciseHistoryFragment fragment = new WExerciseHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_list, container, false);

        // Without arguments the fragment shows no view at all.
        if (getArguments() == null) return null;
        long thExerciseId = getArguments().getLong(ARGUMENT_TH_EXERCISE_ID, -1);
        mLandmark = getArguments().getString(ARGUMENT_LANDMARK);

        try {
            mThExercise = new ThExercise(thExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        // unit codes: metric or imperial
        mWeightUnit = LocaleManager.getInstance().isMetricSystem() ? 1 : 3;
        mDistanceUnit = LocaleManager.getInstance().isMetricSystem() ? 13 : 15;

        mLvPastResults = v.findViewById(R.id.lv_items);

        // Added below as a non-selectable header, so list position 0 is the filter bar and taps on
        // it never reach the item listener.
        View vFilter = inflater.inflate(R.layout.hdr_history_filter, mLvPastResults, false);
        mTvPeriod = vFilter.findViewById(R.id.tv_period);
        mIvClearPeriod = vFilter.findViewById(R.id.iv_clearPeriod);
        mTvDay = vFilter.findViewById(R.id.tv_day);
        mIvClearDay = vFilter.findViewById(R.id.iv_clearDay);

        mViFooter = inflater.inflate(R.layout.partial_screen_hint2, mLvPastResults, false);
        mLvPastResults.addHeaderView(vFilter, null, false);
        mViFooter.setOnClickListener(v1 -> mAct.showHintDialog(getString(R.string.wExercise_hint_msg)));

        // click on wExercise
        mLvPastResults.setOnItemClickListener((parent, view, position, id) -> {
            // Positions count the header at 0, so a tap at position 3 reads mWExercises index 2.
            long wExerciseId = mWExercises.get(position - 1).id;
            // With no listener set, the detail screen opens. The picker activity sets a listener,
            // so there the id is handed back instead.
            if (mItemClickListener == null) {
                Intent i = new Intent(mAct, WExerciseHistoryInfoActivity.class);
                i.putExtra(WExerciseHistoryInfoActivity.EXTRA_WEXERCISE_ID, wExerciseId);
                startActivity(i);
            } else {
                mItemClickListener.onItemClicked(wExerciseId);
            }
        });

        mPeriodTitles = mApp.getResources().getStringArray(R.array.periodTitles);
        mPeriodValues = mApp.getResources().getStringArray(R.array.periodValues);

        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The stored type is used only if it is one of the eight known values. Otherwise
        // (including null) the default of the last five performances stays.
        if (isPeriodTypeValid(ConfigManager.INSTANCE.getHistoryPeriodType())) {
            mPeriodType = ConfigManager.INSTANCE.getHistoryPeriodType();
        }

        updateAllViews();
        this.setHasOptionsMenu(true);
        setListeners();
        return v;
    }

    /**
     * set filter listeners
     */
    private void setListeners() {
        // Locked users get a pro-access snackbar, tagged by the action they tried, instead of the
        // period dialog.
        mTvPeriod.setOnClickListener(v -> {
            if (isLockHistory()) {
                mAct.showAvailableInProSnackbar("startBuyAct_chooseHistoryPeriod");
            } else {
                showChoosePeriodDialog();
            }
        });
        mIvClearPeriod.setOnClickListener(v -> {
            if (isLockHistory()) {
                mAct.showAvailableInProSnackbar("startBuyAct_clearHistoryPeriod");
            } else {
                // Clearing sets the type to null, which drops every date bound and count limit in
                // updateAllViews.
                mPeriodType = null;
                updateAllViews();
            }
        });
        mTvDay.setOnClickListener(v -> {
            // Landmarks are fetched fresh on each tap. An empty result shows a toast instead of an
            // empty dialog.
            List<String> landmarks = WorkoutManager.get().getLandmarks(mThExercise);
            if (landmarks.size() == 0) {
                Toast.makeText(mAct, R.string.wExercise_notFound_error, Toast.LENGTH_SHORT).show();
            } else {
                showChooseDayDialog(landmarks);
            }
        });
        mIvClearDay.setOnClickListener(v -> {
            mLandmark = null;
            updateAllViews();
        });
    }

    /**
     * Linear match against the eight known period codes. A null or unknown string gives false.
     */
    public boolean isPeriodTypeValid(String periodType) {
        String[] values = new String[] {
                PERIOD_TYPE_LAST_30D,
                PERIOD_TYPE_LAST_90D,
                PERIOD_TYPE_THIS_MONTH,
                PERIOD_TYPE_LAST_MONTH,
                PERIOD_TYPE_THIS_YEAR,
                PERIOD_TYPE_LAST_YEAR,
                PERIOD_TYPE_LAST_5W,
                PERIOD_TYPE_LAST15W,
        };

        boolean isValid = false;
        for (String value : values) {
            if (value.equals(periodType)) {
                isValid = true;
                break;
            }
        }
        return isValid;
    }

    /**
     * Is user not pro and do not allow to filter by period.
     *
     * @return true if filter is not available
     */
    private boolean isLockHistory() {
        // The period filter is locked only when the app lacks full access and the config also
        // disallows changing the period.
        return !mApp.isFullAccess() && !ConfigManager.INSTANCE.getAllowChangeHistoryPeriod();
    }

    /**
     * fill all data in views
     */
    private void updateAllViews() {
        // The filter bar is refreshed first so its labels match the state used for the query
        // below.
        updateFilterSection();

        RelWExercisesAdapter mWExercisesAdapter;

        // These stay -1 unless a period case sets them: dates only for range periods, the count
        // only for the five and fifteen cases.
        long dateAfter = -1;
        long dateBefore = -1;
        int countToShow = -1;
        if (mPeriodType != null) {
            // "From" starts at 00:00:00 today and "to" ends at 23:59:59 today. Each case then
            // moves one or both of them.
            Calendar calendarFrom = Calendar.getInstance();
            calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
            calendarFrom.set(Calendar.MINUTE, 0);
            calendarFrom.set(Calendar.SECOND, 0);
            Calendar calendarTo = Calendar.getInstance();
            calendarTo.set(Calendar.HOUR_OF_DAY, 23);
            calendarTo.set(Calendar.MINUTE, 59);
            calendarTo.set(Calendar.SECOND, 59);
            // count-based and unknown periods use no date range
            boolean isDateRange = true;
            switch (mPeriodType) {
                case PERIOD_TYPE_LAST_30D:
                    // For example, on 15 March of a non-leap year, day 74 minus 30 gives 13
                    // February 00:00:00, and the end stays 15 March 23:59:59.
                    calendarFrom.add(Calendar.DAY_OF_YEAR, -30);
                    break;
                case PERIOD_TYPE_LAST_90D:
                    calendarFrom.add(Calendar.DAY_OF_YEAR, -90);
                    break;
                case PERIOD_TYPE_THIS_MONTH:
                    calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                case PERIOD_TYPE_LAST_MONTH:
                    // Going back a month happens before setting day 1. For example, on 31 March of
                    // a non-leap year both calendars land on 28 February. "From" then becomes 1
                    // February and "to" stays 28 February, the actual maximum.
                    calendarFrom.add(Calendar.MONTH, -1);
                    calendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    calendarTo.add(Calendar.MONTH, -1);
                    calendarTo.set(Calendar.DAY_OF_MONTH, calendarTo.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
                case PERIOD_TYPE_THIS_YEAR:
                    calendarFrom.set(Calendar.DAY_OF_YEAR, 1);
                    break;
                case PERIOD_TYPE_LAST_YEAR:
                    // Same pattern a year back: "from" becomes 1 January and "to" becomes the last
                    // actual day of that year, 365 or 366.
                    calendarFrom.add(Calendar.YEAR, -1);
                    calendarFrom.set(Calendar.DAY_OF_YEAR, 1);
                    calendarTo.add(Calendar.YEAR, -1);
                    calendarTo.set(Calendar.DAY_OF_YEAR, calendarTo.getActualMaximum(Calendar.DAY_OF_YEAR));
                    break;
                case PERIOD_TYPE_LAST_5W:
                    // Count-based periods limit how many entries are shown and use no dates.
                    countToShow = 5;
                    isDateRange = false;
                    break;
                case PERIOD_TYPE_LAST15W:
                    countToShow = 15;
                    isDateRange = false;
                    break;
                // Any other value, such as an extra entry in the resource array, applies no period
                // filter.
                default:
                    isDateRange = false;
                    break;
            }
            if (isDateRange) {
                dateAfter = calendarFrom.getTimeInMillis();
                dateBefore = calendarTo.getTimeInMillis();
            }
        }

        // The query combines the landmark (null for any), the date bounds and the count.
        mWExercises = WorkoutManager.get().getRelationWExercises(mThExercise,
                mLandmark, dateAfter, dateBefore, countToShow);
        // A new adapter is built on every update rather than the old one being refreshed.
        mWExercisesAdapter = new RelWExercisesAdapter(mAct, mWExercises, mWeightUnit, mDistanceUnit);
        mLvPastResults.setAdapter(mWExercisesAdapter);

        // The hint footer shows only for an empty result. The count check keeps repeated updates
        // from adding it twice.
        if (mWExercises.size() == 0) {
            if (mLvPastResults.getFooterViewsCount() == 0) mLvPastResults.addFooterView(mViFooter);
        } else {
            mLvPastResults.removeFooterView(mViFooter);
        }
    }

    /**
     * update views in filter bar
     */
    private void updateFilterSection() {
        // A cleared filter shows empty text and hides its clear icon.
        if (mPeriodType == null) {
            mTvPeriod.setText("");
            mIvClearPeriod.setVisibility(View.GONE);
        } else {
            mTvPeriod.setText(getPeriodCurrentTitle());
            mIvClearPeriod.setVisibility(View.VISIBLE);
        }

        if (mLandmark == null) {
            mTvDay.setText("");
            mIvClearDay.setVisibility(View.GONE);
        } else {
            mTvDay.setText(mLandmark);
            mIvClearDay.setVisibility(View.VISIBLE);
        }
    }

    private void showChoosePeriodDialog() {
        // The index is -1 when the type is null or absent from the resource values. The dialog
        // then has no preselected item and no reset button.
        int selectedIndex = Arrays.asList(mPeriodValues).indexOf(mPeriodType);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_period)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(mPeriodTitles, selectedIndex, (dialog, which) -> {
                    mPeriodType = mPeriodValues[which];
                    updateAllViews();
                    dialog.dismiss();
                });
        if (selectedIndex != -1) {
            // Reset reuses the clear icon's click handler, so the lock check and the view update
            // stay in one place.
            builder.setNeutralButton(R.string.filter_reset_action,
                    (dialog, which) -> mIvClearPeriod.performClick());
        }

        builder.show();
    }

    /**
     * Return choosed period title on current locale
     *
     * @return period title
     */
    private String getPeriodCurrentTitle() {
        int index = Arrays.asList(mPeriodValues).indexOf(mPeriodType);
        // Returns null when the current type is not among the resource values.
        return (index < 0 || index >= mPeriodValues.length) ? null : mPeriodTitles[index];
    }

    /**
     * Show dialog to choose one landmark from landmarks list.
     * After closing dialog this landmark set current.
     *
     * @param landmarks landmarks to choose from
     */
    private void showChooseDayDialog(List<String> landmarks) {
        // The index is -1 when no landmark is chosen or the chosen one is no longer in the list,
        // which also hides the reset button.
        int selectedIndex = landmarks.indexOf(mLandmark);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_programDay)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(landmarks.toArray(new String[0]), selectedIndex,
                        (dialog, which) -> {
                            // "which" indexes the same list, in the order that was turned into the
                            // dialog's array.
                            mLandmark = landmarks.get(which);
                            updateAllViews();
                            dialog.dismiss();
                        });

        if (selectedIndex != -1) {
            builder.setNeutralButton(R.string.filter_reset_action,
                    (dialog, which) -> mIvClearDay.performClick());
        }

        builder.show();
    }

    /**
     * Must be set before a tap to take effect. Null restores the default of opening the detail
     * screen. It is not kept across recreation, so the host must set it again.
     */
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Receives the database id of the tapped performed exercise.
     */
    public interface ItemClickListener {
        void onItemClicked(long wExerciseId);
    }
}
