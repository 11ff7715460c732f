/*
 * Builds the home screen: a month calendar marking workouts, programs, body parameters, body
 * photos and notes by day, plus cards for the active or planned workout, training statistics with
 * a graph, recently loaded muscles, a server suggestion and a quote. onCreateView binds the views,
 * reads saved periods, sets up the calendar, fills every section and then registers change
 * listeners in setListeners. The listeners only raise flags; onResume turns the flags into a
 * delayed refresh, and onDestroy removes the listeners. Calendar entries and colouring mode live
 * in static fields of MyCaldroidGridAdapter, shared with its grid. Statistics and the muscle
 * bitmap are computed on worker threads that write fields and then post UI updates.
 */
package com.torlaria.gymup.presentation.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.BackendInfoManager;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.home.QuoteManager;
import com.torlaria.gymup.data.legacy.home.Suggestion;
import com.torlaria.gymup.data.legacy.muscle.MusclesHelper;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotoManager;
import com.torlaria.gymup.data.legacy.notebooks.calendar.MyCaldroidItem;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.feature.note.domain.model.Note;
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesInPeriodUseCase;
import com.torlaria.gymup.presentation.ThemeManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.muscle.MuscleAnalyzeActivity;
import com.torlaria.gymup.presentation.notebooks.NotebookActivity;
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamActivity;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotoActivity;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotoViewActivity;
import com.torlaria.gymup.presentation.notebooks.calendar.MyCaldroidFragment;
import com.torlaria.gymup.presentation.notebooks.calendar.MyCaldroidGridAdapter;
import com.torlaria.gymup.presentation.notebooks.note.NoteInfoAeActivity;
import com.torlaria.gymup.presentation.notebooks.program.ProgramActivity;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.torlaria.gymup.presentation.notebooks.training.TrainingStatActivity;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutActivity;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutHolder;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutInfoAeActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.primitives.Longs;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.koin.java.KoinJavaComponent;

/**
 * Calendar + todays workout and workout's stat.
 */
public class HomeFragment extends MyFragment {

    /**
     * Plain factory with no arguments; all state is built in onCreateView.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private NestedScrollView mNsvRoot;
    private LinearLayout mLlWorkoutSection;
    private FrameLayout mFlWorkoutHeader;
    private TextView mTvWorkoutTitle;
    private FrameLayout mFlWorkout;
    private MaterialButton mBtnWorkoutAction;
    private FrameLayout mFlStatHeader;
    private TextView mTvStatisticsPeriod;
    private TextView mTvWorkouts, mTvExercises, mTvSets, mTvReps;
    private FrameLayout mFlGraphs;
    private LinearLayout mLlTranslateSection;
    private FrameLayout mFlMuscleHeader;
    private TextView mTvLoadedMusclesTitle;
    private ImageView mIvMuscleScheme;
    private LinearLayout mLlMotivationSection;
    private TextView mTvQuoteAuthor, mTvQuotePhrase;
    private ImageView mIvQuoteImage;

    private MyCaldroidFragment mCaldroidFragment = null;
    private LinearLayout mLlHintSection;
    private ListView mLvItems;
    private Date mDate;
    /**
     * Unit codes chosen in onCreateView from the locale's measurement system; mWeightUnit is
     * passed to getSavedStat_tonnage so graph values use the user's units.
     */
    private int mWeightUnit, mDistanceUnit;
    /**
     * Totals written by calcStat on a worker thread and shown by fillStatSection on the UI thread;
     * the float sums are cast to int only for display.
     */
    private int mWorkoutsAmount = 0;
    private float mExercisesAmount = 0, mSetsAmount = 0, mRepsAmount = 0;
    /**
     * Normalized graph series rebuilt by each calcStat run and read by getGraphView; Y values are
     * percentages from 0 to 100.
     */
    private LineGraphSeries<DataPoint> mLgsTonnage = null, mLgsDuration = null;
    /**
     * Bounds of the current statistics period, set by calcStat and used as the graph's fixed
     * X-axis range.
     */
    private long mStartTime, mEndTime;
    /**
     * Dialog from the last calendar-day tap; onResume checks that it is still showing before
     * refreshing its list.
     */
    private AlertDialog mAlertDialog;
    /**
     * Written on the muscle worker thread and read by the muscle header click on the UI thread, so
     * it is volatile; it stays null until the first scheme is computed.
     */
    private volatile HashSet<Long> mThExercises;
    private WorkoutManager.WorkoutChangeListener mWorkoutChangeListener;
    /**
     * Each flag is set by its change listener while the data changes, often while another screen
     * is open, and cleared by the delayed refresh in onResume.
     */
    private boolean mWorkoutsChanged = false;
    private ProgramManager.ProgramChangeListener mProgramChangeListener;
    private boolean mProgramsChanged = false;
    private BParamManager.BParamChangeListener mBParamChangeListener;
    private boolean mBParamsChanged = false;
    private BPhotoManager.BPhotoChangeListener mBPhotoChangeListener;
    private boolean mBPhotosChanged = false;
    private EventBus.NoteChangeListener mNoteChangeListener;
    private boolean mNotesChanged = false;
    private int mStatisticsPeriod;  // days
    private int mLoadedMusclesPeriod;  // days


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        mNsvRoot = v.findViewById(R.id.nsv_root);
        mLlWorkoutSection = v.findViewById(R.id.ll_workoutSection);
        mFlWorkoutHeader = v.findViewById(R.id.fl_workoutHeader);
        mTvWorkoutTitle = v.findViewById(R.id.tv_workoutTitle);
        mFlWorkout = v.findViewById(R.id.fl_workout);
        mBtnWorkoutAction = v.findViewById(R.id.btn_workoutAction);
        mFlStatHeader = v.findViewById(R.id.fl_statHeader);
        mTvStatisticsPeriod = v.findViewById(R.id.tv_statisticsPeriod);
        mTvWorkouts = v.findViewById(R.id.tv_workouts);
        mTvExercises = v.findViewById(R.id.tv_exercises);
        mTvSets = v.findViewById(R.id.tv_sets);
        mTvReps = v.findViewById(R.id.tv_reps);
        mFlGraphs = v.findViewById(R.id.fl_graphs);
        mLlTranslateSection = v.findViewById(R.id.ll_translateSection);
        mFlMuscleHeader = v.findViewById(R.id.fl_muscleHeader);
        mTvLoadedMusclesTitle = v.findViewById(R.id.tv_loadedMusclesTitle);
        mIvMuscleScheme = v.findViewById(R.id.iv_muscleScheme);
        mLlMotivationSection = v.findViewById(R.id.ll_motivationSection);
        mTvQuoteAuthor = v.findViewById(R.id.tv_author);
        mTvQuotePhrase = v.findViewById(R.id.tv_phrase);
        mIvQuoteImage = v.findViewById(R.id.iv_image);

        // Picks one pair of unit codes for metric locales and another for the rest; both stay
        // fixed for this view's lifetime.
        if (LocaleManager.getInstance().isMetricSystem()) {
            mWeightUnit = 2;
            mDistanceUnit = 13;
        } else {
            mWeightUnit = 3;
            mDistanceUnit = 15;
        }

        // Saved periods default to 5 days for loaded muscles and 30 days for statistics;
        // onPrepareOptionsMenu only has menu entries for 3/5/7/10 and 7/30/90.
        mLoadedMusclesPeriod = PrefManager.get().getInt("loadedMusclesPeriod", 5);
        mStatisticsPeriod = PrefManager.get().getInt("statisticsPeriod", 30);

        // The calendar must exist before setListeners, which attaches the Caldroid listener to
        // mCaldroidFragment.
        initCalendar();
        updateWorkoutSection();
        updateTranslateSection();
        updateStatSection();
        updateMusclesSection();
        updateMotivationSection();

        setHasOptionsMenu(true);
        setListeners();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // если записи по календарю обновились (не в списке), то обновим запись в нашем списке (по данным календаря)
        if (mWorkoutsChanged || mProgramsChanged || mBParamsChanged || mBPhotosChanged || mNotesChanged) {
            // Refreshes 250 ms later on the main looper rather than at once. All five kinds of
            // change reload the calendar and an open day dialog. Only workout changes also rebuild
            // the workout card, statistics and muscle scheme.
            new Handler().postDelayed(() -> {
                updateCalendar(mCaldroidFragment.getYear(), mCaldroidFragment.getMonth());
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    updateDialogList();
                }
                if (mWorkoutsChanged) {
                    updateWorkoutSection();
                    updateStatSection();
                    updateMusclesSection();
                }
                // Flags are cleared inside the delayed task, so a change reported before it runs
                // is folded into this refresh.
                mWorkoutsChanged = false;
                mProgramsChanged = false;
                mBParamsChanged = false;
                mBPhotosChanged = false;
                mNotesChanged = false;
            }, 250);
        }

        // обновление инфо о свежем статусе кастомного сообщения
        if (BackendInfoManager.mSuggestion != null && mLlTranslateSection.getVisibility() == View.GONE) {
            updateTranslateSection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the five registrations made in setListeners, so the singleton managers and
        // EventBus stop calling into this fragment.
        WorkoutManager.get().removeListener(mWorkoutChangeListener);
        ProgramManager.get().removeListener(mProgramChangeListener);
        BParamManager.get().removeListener(mBParamChangeListener);
        BPhotoManager.get().removeListener(mBPhotoChangeListener);
        EventBus.removeListener(mNoteChangeListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_home, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Marks the radio item for the current colouring mode (1 effort, 2 workout, 3 day, 4
        // program); any other value leaves all four unchecked.
        switch (MyCaldroidGridAdapter.sCalendarMode) {
            case 1:
                menu.findItem(R.id.menu_showEffortColor).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.menu_showWorkoutColor).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.menu_showDayColor).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.menu_showProgramColor).setChecked(true);
                break;
        }

        // Only the listed periods have a menu entry; a saved value outside 3/5/7/10 or 7/30/90
        // leaves that group unchecked.
        switch (mLoadedMusclesPeriod) {
            case 3:
                menu.findItem(R.id.menu_loadedMusclesPeriod3days).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.menu_loadedMusclesPeriod5days).setChecked(true);
                break;
            case 7:
                menu.findItem(R.id.menu_loadedMusclesPeriod7days).setChecked(true);
                break;
            case 10:
                menu.findItem(R.id.menu_loadedMusclesPeriod10days).setChecked(true);
                break;
        }

        switch (mStatisticsPeriod) {
            case 7:
                menu.findItem(R.id.menu_monthStat7days).setChecked(true);
                break;
            case 30:
                menu.findItem(R.id.menu_monthStat30days).setChecked(true);
                break;
            case 90:
                menu.findItem(R.id.menu_monthStat90days).setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_showEffortColor) {
            changeCalendarMode(1);
            return true;
        }
        if (itemId == R.id.menu_showWorkoutColor) {
            changeCalendarMode(2);
            return true;
        }
        if (itemId == R.id.menu_showDayColor) {
            changeCalendarMode(3);
            return true;
        }
        if (itemId == R.id.menu_showProgramColor) {
            changeCalendarMode(4);
            return true;
        }
        if (itemId == R.id.menu_monthStat) {
            // Caldroid months are 1-based and Calendar months 0-based, hence the minus one; for
            // Caldroid month 2 this gives February 1 at 00:00:00.
            Calendar calendar = Calendar.getInstance();
            calendar.set(
                    mCaldroidFragment.getYear(),
                    mCaldroidFragment.getMonth() - 1,
                    1, 0, 0, 0);
            long monthStartTime = calendar.getTimeInMillis();
            // The calendar still points at the first of the shown month here, so getActualMaximum
            // yields that month's length, e.g. 28 or 29 for February, and the end becomes the last
            // day at 23:59:59.
            calendar.set(
                    mCaldroidFragment.getYear(),
                    mCaldroidFragment.getMonth() - 1,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                    23, 59, 59);
            long monthEndTime = calendar.getTimeInMillis();
            // The two -1 arguments are passed as-is; only the month time range narrows the
            // statistics screen.
            startActivity(TrainingStatActivity.getStartIntent(mAct, -1, -1, monthStartTime, monthEndTime));
            return true;
        }

        if (itemId == R.id.menu_loadedMusclesPeriod3days) {
            updateLoadedMusclesPeriod(3);
            return true;
        }
        if (itemId == R.id.menu_loadedMusclesPeriod5days) {
            updateLoadedMusclesPeriod(5);
            return true;
        }
        if (itemId == R.id.menu_loadedMusclesPeriod7days) {
            updateLoadedMusclesPeriod(7);
            return true;
        }
        if (itemId == R.id.menu_loadedMusclesPeriod10days) {
            updateLoadedMusclesPeriod(10);
            return true;
        }

        if (itemId == R.id.menu_monthStat7days) {
            updateStatisticsPeriod(7);
            return true;
        }
        if (itemId == R.id.menu_monthStat30days) {
            updateStatisticsPeriod(30);
            return true;
        }
        if (itemId == R.id.menu_monthStat90days) {
            updateStatisticsPeriod(90);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the period so onCreateView restores it next time, then recomputes statistics and graph
     * in the background.
     */
    private void updateStatisticsPeriod(int periodInDays) {
        mStatisticsPeriod = periodInDays;
        PrefManager.get().save("statisticsPeriod", mStatisticsPeriod);
        updateStatSection();
    }

    /**
     * Saves the period and rebuilds the muscle scheme for the new number of days.
     */
    private void updateLoadedMusclesPeriod(int periodInDays) {
        mLoadedMusclesPeriod = periodInDays;
        PrefManager.get().save("loadedMusclesPeriod", mLoadedMusclesPeriod);
        updateMusclesSection();
    }

    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Caldroid takes a 1-based month, so the 0-based Calendar month gets one added; in January
        // "month" is 1.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        mCaldroidFragment = new MyCaldroidFragment();
        Bundle args = new Bundle();
        args.putInt("year", currentYear);
        args.putInt("month", currentMonth);
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", false);

        // Monday is the default. "sunday" forces Sunday, "auto" uses Sunday only when the system
        // locale starts weeks on Sunday, and any other saved value keeps Monday.
        int firstDay = CaldroidFragment.MONDAY;
        String val = PrefManager.get().getString("firstDayOfWeek", "auto");
        switch (val) {
            case "sunday":
                firstDay = CaldroidFragment.SUNDAY;
                break;
            case "auto":
                if (Calendar.getInstance(LocaleManager.getInstance().getSysPrimaryLocale()).getFirstDayOfWeek() == Calendar.SUNDAY) {
                    firstDay = CaldroidFragment.SUNDAY;
                }
                break;
        }

        args.putInt("startDayOfWeek", firstDay);

        // Theme types 1 and 2 map to the dark and black Caldroid styles; any other type sets no
        // themeResource, so Caldroid's default style applies.
        int themeType = ThemeManager.getThemeType();
        switch (themeType) {
            case 1:
                args.putInt("themeResource", R.style.CustomCaldroidDarkTheme);
                break;
            case 2:
                args.putInt("themeResource", R.style.CustomCaldroidBlackTheme);
                break;
        }

        mCaldroidFragment.setArguments(args);

        // The static mode must be set before the grid draws, because the adapter reads it for
        // colouring.
        MyCaldroidGridAdapter.sCalendarMode = PrefManager.get().getInt("calendarMode", 1);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Placed in the child fragment manager so the calendar's lifecycle follows this
        // fragment's.
        fragmentTransaction.replace(R.id.fl_calendar, mCaldroidFragment);
        fragmentTransaction.commit();
    }

    private void updateWorkoutSection() {
        // Hidden first so the card stays hidden when neither an active nor a planned workout
        // exists.
        mLlWorkoutSection.setVisibility(View.GONE);

        long workoutId;
        // An active workout takes priority; the planned workout for today is looked up only when
        // none is running.
        Workout workout = ActiveWorkoutManager.INSTANCE.getActiveWorkout();
        if (workout != null) {  // there is running workout
            workoutId = workout._id;
            mTvWorkoutTitle.setText(R.string.home_activeWorkout_title);
            mBtnWorkoutAction.setText(R.string.home_finishWorkout_title);
            mBtnWorkoutAction.setOnClickListener(v -> {
                // The trailing 1 here and 2 in the planned branch are mode codes passed to
                // WorkoutActivity, so the button opens that screen in a different mode for each
                // case.
                startActivity(WorkoutActivity.getStartIntent(mAct, workoutId, 1));
            });
        } else {
            workout = WorkoutManager.get().getPlannedForTodayWorkout();
            if (workout != null) {  // there is today's workout
                workoutId = workout._id;
                mTvWorkoutTitle.setText(R.string.home_plannedWorkout_title);
                mBtnWorkoutAction.setText(R.string.home_startWorkout_title);
                mBtnWorkoutAction.setOnClickListener(v -> {
                    startActivity(WorkoutActivity.getStartIntent(mAct, workoutId, 2));
                });
            } else {    // nothing in home screen
                return;
            }
        }

        mLlWorkoutSection.setVisibility(View.VISIBLE);
        // Cleared first because inflate below attaches to mFlWorkout; without it repeated
        // refreshes would stack workout items.
        mFlWorkout.removeAllViews();

        // fill section
        View item = getLayoutInflater().inflate(R.layout.item_workout, mFlWorkout, true);
        // Copied to a separate final local because workout was reassigned above and cannot be
        // captured by the lambda.
        long wId = workout._id;
        // With attachToRoot true, inflate returns mFlWorkout itself, so the holder is bound to the
        // container; its click opens the workout without a mode code.
        WorkoutHolder viewHolder = new WorkoutHolder(item, v -> {
            startActivity(WorkoutActivity.getStartIntent(mAct, wId));
        });
        viewHolder.bindView(workout);
    }

    private void updateTranslateSection() {
        // Hidden unless a suggestion exists, is ready and has not been dismissed; onResume relies
        // on the GONE state to know when to retry.
        mLlTranslateSection.setVisibility(View.GONE);

        Suggestion suggestion = BackendInfoManager.mSuggestion;
        if (suggestion == null || !suggestion.isReady() || suggestion.isHidden()) return;

        mLlTranslateSection.setVisibility(View.VISIBLE);
        FbManager.logEvent("suggest_sectionShown");

        // fill section
        TextView tvTitle = mLlTranslateSection.findViewById(R.id.tv_title);
        TextView tvMsg = mLlTranslateSection.findViewById(R.id.tv_msg);
        MaterialButton btnAction = mLlTranslateSection.findViewById(R.id.btn_action);
        MaterialButton btnCancel = mLlTranslateSection.findViewById(R.id.btn_close);

        // Message and action button start hidden each time and appear only when the suggestion
        // supplies them.
        tvMsg.setVisibility(View.GONE);
        btnAction.setVisibility(View.GONE);

        tvTitle.setText(suggestion.getTitle());
        if (suggestion.getMsg() != null) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(suggestion.getMsg());
        }

        if (suggestion.isActionButtonReady()) {
            btnAction.setVisibility(View.VISIBLE);
            if (suggestion.getActionText() != null) {
                btnAction.setText(suggestion.getActionText());
            }
            btnAction.setOnClickListener(v -> {
                FbManager.logEvent("suggest_actionButton_clicked");
                Intent i = null;
                // A link wins over an email address; when neither exists, or checkIntent rejects
                // the intent, nothing starts, but the suggestion is still hidden.
                if (suggestion.getActionLink() != null) {
                    i = IntentUtils.getBrowserIntent(suggestion.getActionLink());
                } else if (suggestion.getActionEmail() != null) {
                    i = IntentUtils.getSendEmailIntent(
                            suggestion.getActionEmail(), suggestion.getEmailSubject(), suggestion.getEmailText());
                }
                if (i != null && mAct.checkIntent(i)) {
                    startActivity(i);
                }
                suggestion.hide();
                mLlTranslateSection.setVisibility(View.GONE);
            });
        }

        // Closing also calls suggestion.hide(), so later calls to updateTranslateSection keep the
        // card hidden.
        btnCancel.setOnClickListener(v -> {
            FbManager.logEvent("suggest_cancelButton_clicked");
            suggestion.hide();
            mLlTranslateSection.setVisibility(View.GONE);
        });
    }

    private void updateStatSection() {
        // The title updates at once; the numbers and graph follow after the worker thread
        // finishes.
        mTvStatisticsPeriod.setText(getString(R.string.home_statistics2_title, mStatisticsPeriod));

        new Thread(() -> {
            calcStat();

            // The fragment may have been detached while calcStat ran; mAct and getString are only
            // used while it is added.
            if (!isAdded()) {
                return;
            }
            mAct.runOnUiThread(() -> {
                // Counters and series are read from fields that calcStat wrote on the worker
                // thread.
                fillStatSection();
                fillGraphsSection();
            });
        }).start();
    }

    private void updateMusclesSection() {
        mTvLoadedMusclesTitle.setText(getString(R.string.home_loadedMuscles2_title, mLoadedMusclesPeriod));

        new Thread(() -> {
            // Besides building the bitmap, this stores the exercise ids in mThExercises for the
            // muscle header click.
            Bitmap loadedMusclesSchemeBitmap = getMuscleSchemeBitmap();

            if (!isAdded()) {
                return;
            }
            mAct.runOnUiThread(() -> mIvMuscleScheme.setImageBitmap(loadedMusclesSchemeBitmap));
        }).start();
    }

    private void updateMotivationSection() {
        mLlMotivationSection.setVisibility(View.GONE);

        // The quote arrives through a callback; a missing quote or phrase leaves the section
        // hidden.
        QuoteManager.INSTANCE.prepareQuote(quote -> {
            if (!isAdded()) return;
            if (quote == null) return;

            // Language must be set before extractPhrase and extractAuthor so both use the app
            // language.
            quote.setDesiredLanguage(LocaleManager.getInstance().getAppLang());
            String phrase = quote.extractPhrase();
            if (phrase == null) return;

            mAct.runOnUiThread(() -> {
                mLlMotivationSection.setVisibility(View.VISIBLE);
                // The phrase is wrapped in double quotes; author and image are shown only when
                // present.
                mTvQuotePhrase.setText(String.format("\"%s\"", phrase));

                mTvQuoteAuthor.setVisibility(View.GONE);
                String author = quote.extractAuthor();
                if (author != null) {
                    mTvQuoteAuthor.setVisibility(View.VISIBLE);
                    mTvQuoteAuthor.setText(author);
                }

                mIvQuoteImage.setVisibility(View.GONE);
                if (quote.bitmap != null) {
                    mIvQuoteImage.setVisibility(View.VISIBLE);
                    mIvQuoteImage.setImageBitmap(quote.bitmap);
                }
            });
        });
    }

    @Override
    public void onFabClicked() {
        // The floating button opens the new-workout screen without a preset date, unlike the day
        // dialog's add button.
        startActivity(WorkoutInfoAeActivity.getStartIntent(mAct));
    }

    /**
     * Get all items from the period and fill calendar's map with them.
     */
    private void updateCalendar(int year, int month) {
        // Builds the window from the first day of the previous month up to the first day of the
        // month after next. For May this gives April 1 00:00 to July 1 00:00, covering the shown
        // month and its neighbours.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 3);
        long endTime = calendar.getTimeInMillis();

        // Cleared first so entries deleted since the last load disappear; the map is static and
        // shared with the grid adapter.
        MyCaldroidGridAdapter.sItemsMap.clear();

        // add workouts
        List<Workout> workouts = WorkoutManager.get().getWorkoutsInPeriod2(startTime, endTime);
        for (Workout workout : workouts) {
            // Entries are keyed by removeTime, so everything from the same day lands in one
            // MyCaldroidItem, created on first use.
            long realDate = DateUtils.removeTime(workout.startDateTime);
            MyCaldroidItem item = MyCaldroidGridAdapter.sItemsMap.get(realDate);
            if (item == null) {
                item = new MyCaldroidItem();
                MyCaldroidGridAdapter.sItemsMap.put(realDate, item);
            }
            item.workoutList.add(workout);
        }

        // add programs
        List<Program> programs = ProgramManager.get().getProgramsInPeriod(startTime, endTime);
        for (Program program : programs) {
            // Programs, body params, photos and notes with time -1 are skipped because they have
            // no day to key on; workouts have no such check.
            if (program.addingTime == -1) continue;

            long realDate = DateUtils.removeTime(program.addingTime);
            MyCaldroidItem item = MyCaldroidGridAdapter.sItemsMap.get(realDate);
            if (item == null) {
                item = new MyCaldroidItem();
                MyCaldroidGridAdapter.sItemsMap.put(realDate, item);
            }
            item.programList.add(program);
        }

        // add bparams
        List<BParam> bParams = BParamManager.get().getBParams(null, startTime, endTime);
        for (BParam bParam : bParams) {
            if (bParam.fixDateTime == -1) continue;

            long realDate = DateUtils.removeTime(bParam.fixDateTime);
            MyCaldroidItem item = MyCaldroidGridAdapter.sItemsMap.get(realDate);
            if (item == null) {
                item = new MyCaldroidItem();
                MyCaldroidGridAdapter.sItemsMap.put(realDate, item);
            }
            item.bParamList.add(bParam);
        }

        // add bphotos
        List<BPhoto> bPhotos = BPhotoManager.get().getBPhotosInPeriod(startTime, endTime);
        for (BPhoto bPhoto : bPhotos) {
            if (bPhoto.fixDateTime == -1) continue;

            long realDate = DateUtils.removeTime(bPhoto.fixDateTime);
            MyCaldroidItem item = MyCaldroidGridAdapter.sItemsMap.get(realDate);
            if (item == null) {
                item = new MyCaldroidItem();
                MyCaldroidGridAdapter.sItemsMap.put(realDate, item);
            }
            item.bPhotoList.add(bPhoto);
        }

        // add notes
        List<Note> notes = KoinJavaComponent.<GetNotesInPeriodUseCase>get(GetNotesInPeriodUseCase.class).execute(startTime, endTime);
        for (Note note : notes) {
            if (note.getAddingTime() == -1) continue;

            long realDate = DateUtils.removeTime(note.getAddingTime());
            MyCaldroidItem item = MyCaldroidGridAdapter.sItemsMap.get(realDate);
            if (item == null) {
                item = new MyCaldroidItem();
                MyCaldroidGridAdapter.sItemsMap.put(realDate, item);
            }
            item.noteList.add(note);
        }

        // The grid is redrawn only after the map is complete, so it never shows a partly filled
        // month.
        mCaldroidFragment.refreshView();
    }

    private void setListeners() {
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                showOnDateClickDialog(date);
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                // A long press does the same as a tap and opens the day dialog.
                onSelectDate(date, view);
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Caldroid reports a 1-based month, which updateCalendar expects.
                updateCalendar(year, month);
            }

            @Override
            public void onCaldroidViewCreated() {
                // The arrow buttons exist only after Caldroid has built its view, so their icons
                // are swapped here.
                Button leftButton = mCaldroidFragment.getLeftArrowButton();
                Button rightButton = mCaldroidFragment.getRightArrowButton();

                leftButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_left_black_24dp);
                rightButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
            }
        };

        // Setup Caldroid
        mCaldroidFragment.setCaldroidListener(listener);

        mFlWorkoutHeader.setOnClickListener(v -> {
            startActivity(NotebookActivity.getStartIntent(mAct, NotebookActivity.NOTEBOOK_ID_WORKOUTS));
        });

        mFlStatHeader.setOnClickListener(v -> {
            // Maps 7 to "last7d" and 90 to "last90d"; every other value, including 30, falls back
            // to "last30d".
            String period = (mStatisticsPeriod == 7)?"last7d":(mStatisticsPeriod == 90)?"last90d":"last30d";
            startActivity(TrainingStatActivity.getStartIntent(mAct, -1, -1, period));
        });

        mFlMuscleHeader.setOnClickListener(v -> {
            // Reads the volatile field once into a local so the null check and the conversion see
            // the same set; before the first scheme is built the tap is ignored.
            HashSet<Long> thExercises = mThExercises;
            if (thExercises == null) return;
            long [] ids = Longs.toArray(thExercises);
            startActivity(MuscleAnalyzeActivity.getIntent(mAct, ids, true,
                    getString(R.string.home_loadedMuscles2_title, mLoadedMusclesPeriod)));
        });

        // Listeners only set flags; the reload waits for onResume, so changes made on other
        // screens are applied once on return.
        mWorkoutChangeListener = workout -> mWorkoutsChanged = true;
        WorkoutManager.get().addWorkoutChangeListener(mWorkoutChangeListener);

        mProgramChangeListener = () -> mProgramsChanged = true;
        ProgramManager.get().addListener(mProgramChangeListener);

        mBParamChangeListener = () -> mBParamsChanged = true;
        BParamManager.get().addListener(mBParamChangeListener);

        mBPhotoChangeListener = () -> mBPhotosChanged = true;
        BPhotoManager.get().addListener(mBPhotoChangeListener);

        mNoteChangeListener = () -> mNotesChanged = true;
        EventBus.addListener(mNoteChangeListener);
    }

    private void changeCalendarMode(int calendarMode) {
        // Saved so initCalendar restores the mode; the static field recolours the grid on
        // refreshView, and invalidating the menu lets onPrepareOptionsMenu move the check mark.
        PrefManager.get().save("calendarMode", calendarMode);
        MyCaldroidGridAdapter.sCalendarMode = calendarMode;
        mCaldroidFragment.refreshView();
        mAct.invalidateOptionsMenu();
    }

    private void showOnDateClickDialog(Date date) {
        // Stored in a field because the add buttons and updateDialogList read it after this method
        // returns.
        mDate = date;
        View v = View.inflate(mAct, R.layout.fragment_dateevents, null);
        // These fields always point at the newest dialog's views, which updateDialogList and the
        // onResume refresh change.
        mLlHintSection = v.findViewById(R.id.ll_hintRoot);
        mLvItems = v.findViewById(R.id.lv_items);
        ImageView ivAddWorkout = v.findViewById(R.id.iv_addWorkout);
        ImageView ivAddProgram = v.findViewById(R.id.iv_addProgram);
        ImageView ivAddBParam = v.findViewById(R.id.iv_addBParam);
        ImageView ivAddBPhoto = v.findViewById(R.id.iv_addBPhoto);
        ImageView ivAddNote = v.findViewById(R.id.iv_addNote);

        ivAddWorkout.setOnClickListener(view -> {
            // New workouts, body params, photos and notes get the tapped date with the current
            // time of day; the program button just opens the programs notebook in adding mode.
            startActivity(WorkoutInfoAeActivity.getStartIntent(mAct, DateUtils.getDateWithCurrentTime(mDate)));
        });

        ivAddProgram.setOnClickListener(view -> {
            startActivity(NotebookActivity.getStartIntent_autoAdding(mAct, NotebookActivity.NOTEBOOK_ID_PROGRAMS));
        });

        ivAddBParam.setOnClickListener(view -> {
            startActivity(BParamActivity.getStartIntent_add(mAct, DateUtils.getDateWithCurrentTime(mDate)));
        });

        ivAddBPhoto.setOnClickListener(view -> {
            startActivity(BPhotoActivity.getStartIntent_add(mAct, DateUtils.getDateWithCurrentTime(mDate), -1));
        });

        ivAddNote.setOnClickListener(view -> {
            startActivity(NoteInfoAeActivity.getStartIntent_add(mAct, DateUtils.getDateWithCurrentTime(mDate)));
        });

        updateDialogList();

        // Shown without being kept in any lifecycle owner; mAlertDialog just allows a later
        // refresh while it is visible.
        mAlertDialog = new MaterialAlertDialogBuilder(mAct)
                .setTitle(DateUtils.getMyDate2(mAct, mDate.getTime()))
                .setView(v).show();
    }

    private void updateDialogList() {
        // Same day key as updateCalendar, so the dialog reads exactly the entries the grid marks
        // for that date.
        long realDate = DateUtils.removeTime(mDate.getTime());
        MyCaldroidItem item = MyCaldroidGridAdapter.sItemsMap.get(realDate);

        mLlHintSection.setVisibility(View.GONE);
        mLvItems.setVisibility(View.GONE);
        if (item != null) {
            // Builds one flat list in a fixed order: workouts, programs, body params, photos,
            // notes. The click position indexes into this same list.
            List<Object> l = new ArrayList<>();
            l.addAll(item.workoutList);
            l.addAll(item.programList);
            l.addAll(item.bParamList);
            l.addAll(item.bPhotoList);
            l.addAll(item.noteList);

            mLvItems.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh instead of updating the old one.
            DayEntitiesAdapter mCaldroidEntitiesAdapter = new DayEntitiesAdapter(mAct, l);

            mLvItems.setAdapter(mCaldroidEntitiesAdapter);
            mLvItems.setOnItemClickListener((adapterView, view, i, l1) -> {
                Object o = l.get(i);
                if (o instanceof Workout) {
                    long workoutId = ((Workout) o)._id;
                    startActivity(WorkoutActivity.getStartIntent(mAct, workoutId));
                } else if (o instanceof Program) {
                    long programId = ((Program) o)._id;
                    startActivity(ProgramActivity.getIntent(mAct, programId, -1));
                } else if (o instanceof BParam) {
                    long bParamId = ((BParam) o)._id;
                    startActivity(BParamActivity.getStartIntent_edit(mAct, bParamId));
                } else if (o instanceof BPhoto) {
                    // The photo viewer takes an array of ids; here it holds only the tapped photo.
                    long[] ids = new long[] {((BPhoto) o)._id};
                    Intent intent = new Intent(mAct, BPhotoViewActivity.class);
                    intent.putExtra("bphoto_ids", ids);
                    startActivity(intent);
                } else if (o instanceof Note) {
                    long noteId = ((Note) o).getId();
                    startActivity(NoteInfoAeActivity.getStartIntent_edit(mAct, noteId));
                }
            });
        } else {
            // An empty day shows a hint section whose tap opens a help dialog instead of the list.
            mLlHintSection.setVisibility(View.VISIBLE);
            mLlHintSection.setOnClickListener(v -> {
                mAct.showHintDialog(getString(R.string.notebook_screenDescription_hint));
            });
        }
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    @Override
    public void scrollContentToTop() {
        // Scrolls the root view back to the top, as required by the MyFragment base class.
        mNsvRoot.smoothScrollTo(0, 0);
    }

    private void calcStat() {
        // Totals are reset because the fields live across runs and each call rebuilds them from
        // scratch.
        mWorkoutsAmount = 0;
        mExercisesAmount = 0;
        mSetsAmount = 0;
        mRepsAmount = 0;

        List<DataPoint> dpTonnagesList = new ArrayList<>();
        List<DataPoint> dpDurationsList = new ArrayList<>();

        // prepare period
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -mStatisticsPeriod);
        mStartTime = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        mEndTime = calendar.getTimeInMillis();

        List<Workout> workouts = WorkoutManager.get().getWorkouts(null, null, mStartTime, mEndTime, true);

        // Minima start at 0, and only values above 0 are checked, so for normal data each minimum
        // stays 0 and each graph is value divided by maximum.
        float minTonnage = 0, maxTonnage = 0;
        float minDuration = 0, maxDuration = 0;
        float minEffort = 0, maxEffort = 0;

        // detecting min and max
        for (Workout workout : workouts) {
            // Only workouts in the finished-in-past state count, both here and in the totals pass.
            if (workout.getState() != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                continue;
            }

            float tonnage = workout.getSavedStat_tonnage(mWeightUnit);
            if (tonnage > 0) {
                if (tonnage <minTonnage) minTonnage = tonnage;
                if (tonnage >maxTonnage) maxTonnage = tonnage;
            }
            if (workout.isResultDurationAcceptable()) {
                // Duration is converted from milliseconds to minutes; a 5,400,000 ms workout gives
                // 90.
                float duration = workout.getResultDuration()/1000f/60;
                if (duration <minDuration) minDuration = duration;
                if (duration >maxDuration) maxDuration = duration;
            }
            int effort = workout.getSavedStat_effort_from0to100();
            if (effort > 0) {
                if (effort <minEffort) minEffort = effort;
                if (effort >maxEffort) maxEffort = effort;
            }
        }

        // fill final stat
        for (Workout workout : workouts) {
            if (workout.getState() != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                continue;
            }

            mWorkoutsAmount++;
            mExercisesAmount += workout.getSavedStat_exercises();
            mSetsAmount += workout.getSavedStat_sets();
            mRepsAmount += workout.getSavedStat_reps();

            // graph tonnages stat
            Date date = new Date(workout.startDateTime);
            float tonnage = workout.getSavedStat_tonnage(mWeightUnit);
            float deltaT = maxTonnage - minTonnage;
            // With no positive tonnage, deltaT is 0 and the series stays empty, which also avoids
            // dividing by zero. For example, with max 5000 and min 0, a 2500 workout plots at 50.
            if (deltaT > 0) {
                if (tonnage >= 0) {
                    dpTonnagesList.add(new DataPoint(date, (int)((tonnage-minTonnage)/deltaT*100)));
                }
            }

            // graph durations stat
            float deltaD = maxDuration - minDuration;
            if (deltaD > 0) {
                if (workout.isResultDurationAcceptable()) {
                    // The same scaling for minutes: with max 90 and min 0, a 45-minute workout
                    // plots at 50; the int cast drops the fraction.
                    int duration = (int)((workout.getResultDuration()/1000f/60 - minDuration)/deltaD*100);
                    dpDurationsList.add(new DataPoint(date, duration));
                }
            }
        }

        // Built even when empty, so getGraphView can always add both series.
        mLgsTonnage = new LineGraphSeries<>(dpTonnagesList.toArray(new DataPoint[0]));
        mLgsDuration = new LineGraphSeries<>(dpDurationsList.toArray(new DataPoint[0]));

        mLgsTonnage.setColor(ContextCompat.getColor(mAct, R.color.gray));
        mLgsDuration.setColor(ContextCompat.getColor(mAct,R.color.yellow_pastel));
        mLgsTonnage.setDrawDataPoints(true);
        mLgsDuration.setDrawDataPoints(true);

        OnDataPointTapListener onDataPointTapListener = (series, dataPoint) -> {
            // X holds the workout's start time in milliseconds; the workouts for that date are
            // looked up again to find a landmark.
            Date date = new Date((long)dataPoint.getX());
            List<Workout> wo = WorkoutManager.get().getWorkouts(date);
            // A landmark is shown only when exactly one workout exists that day and it has one;
            // otherwise the text ends with an empty string.
            String landmark = (wo.size() == 1 && wo.get(0).landmark != null) ? wo.get(0).landmark: "";
            // The Y value shown is the 0 to 100 percentage, not raw tonnage or minutes.
            String s = String.format("%s - %s %s", MyLib.getWLN((float) dataPoint.getY()),
                    DateUtils.getMyDate3(mAct, (long) dataPoint.getX()), landmark);
            Toast.makeText(mAct, s, Toast.LENGTH_SHORT).show();
        };

        mLgsTonnage.setOnDataPointTapListener(onDataPointTapListener);
        mLgsDuration.setOnDataPointTapListener(onDataPointTapListener);
    }

    private Bitmap getMuscleSchemeBitmap() {
        long endTime = System.currentTimeMillis();
        // A rolling window of whole 24-hour days back from now, unlike calcStat's midnight-aligned
        // period.
        long startTime = endTime - TimeUnit.DAYS.toMillis(mLoadedMusclesPeriod);

        List<Workout> workouts = WorkoutManager.get().getWorkouts(null, null, startTime, endTime, true);

        // calc loaded muscles
        HashSet<Long> thExercises = new HashSet<>();
        for (Workout workout : workouts) {
            if (workout.getState() != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                continue;
            }
            thExercises.addAll(workout.getFinishedThExercisesIds());
        }
        // Published before the bitmap is built, so a header tap can use it even while drawing is
        // still running.
        mThExercises = thExercises;

        // The scheme is drawn in light or dark colours to match the current theme.
        return MusclesHelper.getMuscleScheme(thExercises).getFilledBitmap(true, ThemeManager.isLightTheme());
    }

    private void fillStatSection() {
        mTvWorkouts.setText(String.valueOf(mWorkoutsAmount));
        mTvExercises.setText(String.valueOf((int)mExercisesAmount));
        mTvSets.setText(String.valueOf((int)mSetsAmount));
        mTvReps.setText(String.valueOf((int)mRepsAmount));
    }

    private void fillGraphsSection() {
        // Old graphs are removed first so each refresh leaves only one.
        mFlGraphs.removeAllViews();
        GraphView graphView;

        // getString inside getGraphView needs an attached fragment, so the check comes before
        // building.
        if (!isAdded()) return;
        graphView = getGraphView();

        if (!isAdded()) return;
        mFlGraphs.addView(graphView);
    }

    private GraphView getGraphView() {
        GraphView graphView = new GraphView(mAct);

        // Duration goes in before tonnage; both series have already been filled by calcStat.
        graphView.setTitle(getString(R.string.home_graphs_title));

        mLgsDuration.setTitle(getString(R.string.home_graphDuration_msg));
        graphView.addSeries(mLgsDuration);

        mLgsTonnage.setTitle(getString(R.string.home_graphTonnage_msg));
        graphView.addSeries(mLgsTonnage);

        // legend
        graphView.getLegendRenderer().setVisible(true);
        graphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.BOTTOM);

        // labels style
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        graphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(){
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    // X values of 1 or less show as an infinity sign; larger ones are start times
                    // in milliseconds, formatted as dates.
                    return (value > 1)?DateUtils.getMyDate1(mAct, (long) value):"\u221E";
                } else {
                    return nf.format(value);
                }
            }
        });
        // Three X labels with human rounding off keep the labels on the exact period bounds
        // instead of rounded values.
        graphView.getGridLabelRenderer().setNumHorizontalLabels(3);
        graphView.getGridLabelRenderer().setHumanRounding(false);

        // axis Y
        graphView.getViewport().setYAxisBoundsManual(true);
        // The Y floor is the lower of the two series' minimums, and the ceiling is fixed at 100
        // because every point is a percentage.
        double min = Math.min(mLgsTonnage.getLowestValueY(), mLgsDuration.getLowestValueY());
        graphView.getViewport().setMinY(min);
        graphView.getViewport().setMaxY(100);

        // axis X
        graphView.getViewport().setXAxisBoundsManual(true);
        // The X range is the whole statistics period, so days without workouts show as gaps rather
        // than being cut off.
        graphView.getViewport().setMinX(mStartTime);
        graphView.getViewport().setMaxX(mEndTime);
        return graphView;
    }
}
