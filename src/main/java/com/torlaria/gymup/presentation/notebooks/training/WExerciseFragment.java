/*
 * Shows one workout exercise as a table that pairs each recorded set with a set taken from a
 * landmark exercise, which is either nothing, a previous workout's exercise or the planned
 * exercise. Statistics, comments, filter controls and action buttons sit around the table.
 * onCreateView loads the exercise, resolves the previous and planned candidates, picks a default
 * landmark source and builds every section. Later changes arrive through onActivityResult, click
 * listeners and two registered listeners, and each ends in update* methods that rebuild views from
 * the shared fields. Table rows come from getDiffSetList and are applied through DiffUtil,
 * multi-select editing runs through the ActionMode callbacks, and changes the host must know about
 * are reported through WExerciseListener.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.notebooks.training.DiffSet;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.data.legacy.wear.WearManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity;
import com.torlaria.gymup.presentation.notebooks.ExerciseActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.torlaria.gymup.presentation.notebooks.training.equipcfg.EquipCfgsActivity;
import com.torlaria.gymup.presentation.tools.timers.interval.IntervalTimerSettingsActivity;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Screen with one training exercise. Sets table is placed on this screen. Has functionality for
 * editing and creating training sets.
 */
public class WExerciseFragment extends MyFragment implements ActionMode.Callback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each value
     * must stay distinct, or a result would be routed to the wrong branch.
     */
    final private int REQUEST_EXERCISE_ACTION_INFO = 1,
            REQUEST_SET_ACTION = 2,
            REQUEST_CHOOSE_ANALOG = 3,
            REQUEST_COMMENT_CHOOSING = 4,
            REQUEST_CHOOSE_HISTORY = 5,
            REQUEST_INTERVAL_TIMER = 6;
    /**
     * Values for mFilterLandmarkSource. getLandmarkWExercise maps them to the exercise whose sets
     * fill the landmark side of each row. The initial -1 falls into its default branch and means
     * no landmark until calcDefaultLandmarkSetsState assigns one of these.
     */
    final private int FILTER_LANDMARK_SOURCE_NONE = 1,
            FILTER_LANDMARK_SOURCE_PREVIOUS = 2,
            FILTER_LANDMARK_SOURCE_PLANNED = 3;
    // in
    private static final String ARGUMENT_WEXERCISE_ID = "training_exercise_id";
    // save this state
    private int mWeightUnit, mDistanceUnit;

    private RecyclerView rv_items;
    /**
     * Holds the current DiffSet rows. Besides drawing the table, its items are read by the tooltip
     * check, planAllSets, onFabClicked, the unit toggles and isSuperpositionProblemDetected, so
     * those see whatever updateListSmart last stored.
     */
    private DiffSetsAdapter mAdapter;
    private LinearLayout ll_hint, sectionPreviousStat, sectionFilterParams;
    private TextView tv_prevStat, tv_currStat, tv_filterTitle, tv_underSetsRemark, tv_comment,
            tv_previousComment, tv_autoSearchTitle;

    private ImageButton ib_commentMenu;
    private FrameLayout weightTitleSection, distanceTitleSection;
    private TextView tv_numTitle, tv_weightTitle, tv_repsTitle, tv_distanceTitle, tv_timeTitle;
    private RadioButton rb_planned, rb_previous, rb_current;
    private CheckBox cb_isCheckDay, cb_isCheckMeasures, cb_isCheckStrategy, cb_isCheckVisualLabel,
            cb_isHideWarmingUp;
    private MaterialButton btn_finish, btn_autoSearch, btn_planAllSets, btn_intervalTimer;
    private ImageView iv_image;
    private TextView tv_name, tv_info;
    /**
     * Base title size in scaled pixels, derived once in onCreateView and scaled per exercise in
     * updateTableTitlesSection.
     */
    private float defaultTitleTextSize;
    private WExerciseListener mWExerciseListener;
    /**
     * Registered in onCreateView and unregistered in onDestroy; it ignores sets of other exercises
     * and postpones the refresh while the fragment is not visible.
     */
    private WorkoutManager.SetAddOrRemoveListener mSetAddOrRemoveListener; // отслеживает добавление/удаление подходов
    private EventBus.WExerciseChangeListener mWExerciseChangeListener;
    /**
     * Replaced with a freshly loaded instance after an edit, an analog choice or an EventBus
     * notification, so the latest loaded copy is always the one read here.
     */
    private WExercise mWExercise = null;
    /**
     * mPreviousExerciseAny is searched with every filter flag off and decides whether the
     * "previous" option is enabled. mPreviousExerciseFiltered is recomputed by
     * updatePreviousWExerciseFiltered. When a custom pick exists it wins over the filtered one,
     * and the planned exercise comes from getPlannedWExercise.
     */
    private WExercise mPreviousExerciseAny = null,
            mPreviousExerciseFiltered = null, // filtered by the filter params defined in settings and exercise params
            mPreviousExerciseCustom = null, // selected from history manually
            mPlannedExercise = null;
    /**
     * The four check flags are read from and saved to PrefManager under fixed keys;
     * filterIsHideWarmUpSets is never saved and starts false for each new fragment.
     */
    private boolean isFilterHidden, // instant state - true if hidden
            filterIsCheckDay,
            filterIsCheckMeasures,
            filterIsCheckStrategy,
            filterIsCheckVisualLabel,
            filterIsHideWarmUpSets;
    /**
     * Assigned by calcDefaultLandmarkSetsState and afterwards only by the three radio button
     * listeners.
     */
    private int mFilterLandmarkSource = -1; // filter - used by user. Used for selecting comments, fill recyclerview
    /**
     * Set by the set listener when the fragment is not visible and consumed once in onResume.
     */
    private boolean mUpdateAllOnSetActionOnResume = false; // flag to do update on resume

    /**
     * The id goes into the arguments bundle so it survives fragment recreation; onCreateView reads
     * it back with -1 as the default.
     */
    public static WExerciseFragment newInstance(long wEidx) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_WEXERCISE_ID, wEidx);
        WExerciseFragment fragment = new WExerciseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated before the argument check, so a missing bundle yields a null view
        // and nothing else is set up.
        View view = inflater.inflate(R.layout.fragment_wexercise, container, false);
        if (getArguments() == null) {
            return null;
        }
        // If the WExercise constructor throws NoEntityException, the activity handles it and null
        // is returned before any listener is registered, so onDestroy then unregisters null
        // references.
        long wEidx = getArguments().getLong(ARGUMENT_WEXERCISE_ID, -1);
        try {
            mWExercise = new WExercise(wEidx);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }
        // Restored units take priority over the locale. The fallbacks 1 and 13 equal the metric
        // pair, and the non-metric pair is 3 and 15; the title click handlers toggle within these
        // same pairs.
        if (savedInstanceState != null) {
            mWeightUnit = savedInstanceState.getInt("weightUnit", 1);
            mDistanceUnit = savedInstanceState.getInt("distanceUnit", 13);
        } else { // new fragment
            if (LocaleManager.getInstance().isMetricSystem()) {
                mWeightUnit = 1;
                mDistanceUnit = 13;
            } else {
                mWeightUnit = 3;
                mDistanceUnit = 15;
            }
        }
        // The filter flags are re-read from preferences on every creation, so a change saved on
        // one exercise screen applies to screens created afterwards.
        isFilterHidden = PrefManager.get().getBoolean("isFilterHidden", false);
        filterIsCheckDay = PrefManager.get().getBoolean("isCheckProgramDay", false);
        filterIsCheckMeasures = PrefManager.get().getBoolean("isCheckMeasures", false);
        filterIsCheckVisualLabel = PrefManager.get().getBoolean("isCheckVisualLabel", false);
        filterIsCheckStrategy = PrefManager.get().getBoolean("isCheckStrategy", false);

        Resources r = mApp.getResources();
        // The dimension in pixels is divided by density to get a size for setTextSize, which
        // treats a plain float as sp. For example, 25.5 px at density 2.0 gives 12.75, and the int
        // cast truncates it to 12.
        defaultTitleTextSize = (int) (r.getDimension(R.dimen.font_smaller) / r.getDisplayMetrics().density);

        // The order matters: initSecondaryEntities fills the previous and planned fields that
        // calcDefaultLandmarkSetsState reads, and every init* method must run before
        // updateAllSections because the update methods use the views the init methods look up.
        initSecondaryEntities();
        calcDefaultLandmarkSetsState();
        initDescriptionSection(view);
        initTableTitlesSection(view);
        initTableBodySection(view);
        initStatisticSection(view);
        initFilterSection(view);
        initCommentSection(view);
        initActionsSection(view);
        updateAllSections();

        setHasOptionsMenu(true);

        // The id comparison drops events for other exercises. When visible, the refresh is delayed
        // through updateAllOnSetActionWithDelay; otherwise only the flag is raised so onResume
        // does the work once.
        mSetAddOrRemoveListener = s -> {
            if (s.wExerciseId != mWExercise.id) return;    // it's not our exercise

            if (isVisible()) {
                updateAllOnSetActionWithDelay();
            } else {
                mUpdateAllOnSetActionOnResume = true;
            }
        };
        // WorkoutManager keeps the listener until onDestroy removes it, so this fragment's lambda
        // keeps receiving events for its whole lifetime.
        WorkoutManager.get().addSetAddOrRemoveListener(mSetAddOrRemoveListener);

        // The id is compared with wEidx captured at creation, not with mWExercise.id. Only the
        // actions section is redrawn, through runOnUiThread, because its buttons depend on the
        // exercise state.
        mWExerciseChangeListener = exercise -> {
            if (wEidx != exercise.id) return;

            mWExercise = exercise;
            mAct.runOnUiThread(this::updateActionsSection);
        };
        EventBus.addListener(mWExerciseChangeListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing so a deferred update runs only once, however many
        // set events were missed while hidden.
        if (mUpdateAllOnSetActionOnResume) {
            mUpdateAllOnSetActionOnResume = false;
            updateAllOnSetActionWithDelay();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the units are saved; the landmark source, filter choices and selections are
        // recomputed in onCreateView.
        outState.putInt("weightUnit", mWeightUnit);
        outState.putInt("distanceUnit", mDistanceUnit);
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks what tooltip to show
     */
    @Override
    public void onFragmentSelected() {
        super.onFragmentSelected();
        // Runs each time this page becomes the selected one, so a tooltip that was skipped can
        // appear on a later selection.
        checkAllTooltips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners must be removed here, or the singletons would keep calling into a
        // destroyed fragment.
        WorkoutManager.get().removeSetAddOrRemoveListener(mSetAddOrRemoveListener);
        EventBus.removeListener(mWExerciseChangeListener);
    }

    // == TOOLTIP ==

    // show at most 1 tooltip
    private void checkAllTooltips() {
        // The checks run after 300 ms on the main looper, with an isAdded guard for a fragment
        // detached meanwhile. They are tried in order edit, exercise info, converter, and the
        // first that shows stops the chain, so one selection shows at most one tooltip.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            if (checkEditTooltip()) return;
            if (checkThExInfoTooltip()) return;
            checkConverterTooltip();
        }, 300);
    }

    /**
     * Anchors on the edit button of the first row. Returning false when the tooltip is not needed,
     * the list is empty or row 0 has no bound holder lets checkAllTooltips try the next tooltip
     * instead.
     */
    private boolean checkEditTooltip() {
        if (!TooltipManager.INSTANCE.isNeedEditTooltip()) return false;
        if (rv_items.getAdapter() == null) return false;
        if (rv_items.getAdapter().getItemCount() == 0) return false;

        DiffSetHolder curHolder = (DiffSetHolder) rv_items.findViewHolderForAdapterPosition(0);
        if (curHolder == null) return false;
        ImageButton btnEdit = curHolder.getEditButton();
        if (btnEdit == null) return false;
        TooltipManager.INSTANCE.showEditTooltip(mAct, btnEdit);
        return true;
    }

    private boolean checkThExInfoTooltip() {
        if (!TooltipManager.INSTANCE.isNeedThExInfoTooltip()) return false;
        // The image is hidden by updateDescriptionSection when the isShowWorkoutsImgs preference
        // is true, and then this tooltip is skipped.
        if (iv_image.getVisibility() != View.VISIBLE) return false;

        TooltipManager.INSTANCE.showThExInfoTooltip(mAct, iv_image);
        return true;
    }

    private boolean checkConverterTooltip() {
        if (!TooltipManager.INSTANCE.isNeedConverterTooltip()) return false;
        // Needs the weight column, which updateTableTitlesSection shows only for exercises that
        // measure weight; clicking the weight title calls fixConverterClicked.
        if (weightTitleSection.getVisibility() != View.VISIBLE) return false;

        TooltipManager.INSTANCE.showConverterTooltip(mAct, tv_weightTitle);
        return true;
    }

    // == ACTIVITY ==================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is dropped for every request code, including the interval timer.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_EXERCISE_ACTION_INFO:
                // Extras are checked in the order edited, deleted, root. An edit breaks out early,
                // while a deleted id and a root id can both be reported from the same result.
                if (data == null) return;

                long editedExerciseId = data.getLongExtra("edited_exercise_id", -1);
                if (editedExerciseId != -1) {
                    // After an edit the exercise is reloaded, the previous and planned candidates
                    // are searched again and the landmark source is reset to its default,
                    // discarding the user's radio choice. If the reload throws, the old instance
                    // stays in mWExercise.
                    try {
                        mWExercise = new WExercise(editedExerciseId);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    initSecondaryEntities();
                    calcDefaultLandmarkSetsState();
                    updateAllSectionsWithDelay(); // may be slow
                    if (mWExerciseListener != null) {
                        mWExerciseListener.onExerciseEdited(mWExercise);
                    }
                    break;
                }

                long deletedExerciseId = data.getLongExtra("deleted_exercise_id", -1);
                if (deletedExerciseId != -1) {
                    if (mWExerciseListener != null) {
                        mWExerciseListener.onExerciseDeleted(deletedExerciseId);
                    }
                }

                long rootExerciseId = data.getLongExtra("root_exercise_id", -1);
                if (rootExerciseId != -1) {
                    if (mWExerciseListener != null) {
                        mWExerciseListener.onTransformedToSuperset(rootExerciseId);
                    }
                }

                break;
            // Only the first extra present is acted on, in the order deleted, added, edited.
            case REQUEST_SET_ACTION:
                if (data == null) return;

                long deletedSetId = data.getLongExtra("deleted_set_id", -1);
                if (deletedSetId != -1) {
                    ActiveWorkoutManager.INSTANCE.updateAllAsync(); // so not need to wait
                    updateAllOnSetActionWithDelay(); // may be slow
                    if (mWExerciseListener != null) {
                        mWExerciseListener.onSetDeleted(deletedSetId);
                    }
                    break;
                }

                long addedSetId = data.getLongExtra("added_set_id", -1);
                if (addedSetId != -1) {
                    Set s = null;
                    try {
                        s = new Set(addedSetId);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    if (s != null) {
                        // The set is loaded fresh from storage, so the screen's current units are
                        // applied before it goes to the listener.
                        s.desiredWeightUnit = mWeightUnit;
                        s.desiredDistanceUnit = mDistanceUnit;
                        if (mWExerciseListener != null) {
                            mWExerciseListener.onSetAdded(s);
                        }
                    }
                    break;
                }

                // An edited set both refreshes this screen and is reported to the listener, with
                // units applied as for an added set.
                long editedSetId = data.getLongExtra("edited_set_id", -1);
                if (editedSetId != -1) {
                    Set s = null;
                    try {
                        s = new Set(editedSetId);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    if (s != null) {
                        s.desiredWeightUnit = mWeightUnit;
                        s.desiredDistanceUnit = mDistanceUnit;

                        ActiveWorkoutManager.INSTANCE.updateAllAsync(); // so not need to wait
                        updateAllOnSetActionWithDelay(); // may be slow

                        if (mWExerciseListener != null) {
                            mWExerciseListener.onSetEdited(s);
                        }
                    }
                    break;
                }
                break;
            // The quick view opened from the image can return another handbook exercise id. It is
            // saved onto this workout exercise and the exercise is reloaded so its derived data
            // matches, then the same recompute as an edit follows.
            case REQUEST_CHOOSE_ANALOG:
                if (data == null) return;
                long thExerciseId = data.getLongExtra("th_exercise_id", -1);
                if (thExerciseId != -1) {
                    mWExercise.thExerciseId = thExerciseId;
                    mWExercise.save();
                    try {
                        mWExercise = new WExercise(mWExercise.id);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    initSecondaryEntities();
                    calcDefaultLandmarkSetsState();
                    updateAllSectionsWithDelay(); // may be slow
                    if (mWExerciseListener != null) {
                        mWExerciseListener.onExerciseEdited(mWExercise);
                    }
                    break;
                }
                break;
            case REQUEST_COMMENT_CHOOSING:
                if (data == null) return;

                // The chosen text goes through applyNewComment, which stores it, redraws the
                // comment section and notifies the listener.
                applyNewComment(data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT"));
                break;
            case REQUEST_CHOOSE_HISTORY:
                if (data == null) return;
                // If loading the chosen workout exercise throws, the custom landmark is left
                // unchanged and nothing is redrawn. A successful pick only takes effect while the
                // source is PREVIOUS, which is the only state in which the history opener is
                // visible.
                long wexId = data.getLongExtra("wExerciseId", -1);
                try {
                    mPreviousExerciseCustom = new WExercise(wexId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                    return;
                }
                onFilterParamChanged();
                break;
            case REQUEST_INTERVAL_TIMER:
                // The timer screen can change this exercise's sets, so the same refresh as for a
                // set action follows.
                ActiveWorkoutManager.INSTANCE.updateAllAsync(); // so not need to wait
                updateAllOnSetActionWithDelay(); // may be slow
                break;
        }
    }

    // == OPTION MENU ===============================================================================

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_wexercise, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Plan-all appears only in the two planned states, the same rule updateActionsSection uses
        // for btn_planAllSets; the timer item appears only for exercises that measure time.
        WExercise.WExerciseState state = mWExercise.getState();
        menu.findItem(R.id.menu_planAll).setVisible(state == WExercise.WExerciseState.WEXERCISE_PLANNED
                || state == WExercise.WExerciseState.WEXERCISE_PLANNED_WITH_SETS);
        menu.findItem(R.id.menu_intervalTimer).setVisible(mWExercise.isMeasureTime);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item cancels any auto-forward before acting.
        if (mWExerciseListener != null) {
            mWExerciseListener.cancelAnyAutoForward();
        }
        int id = item.getItemId();

        // Items handled here return true, while the interval timer and watch items fall through to
        // super.onOptionsItemSelected after acting.
        if (id == R.id.menu_prevResults) {
            openHistory();
            return true;
        }
        if (id == R.id.menu_equipcfg) {
            Intent i = new Intent(mAct, EquipCfgsActivity.class);
            i.putExtra("wexercise_id", mWExercise.id);
            startActivity(i);
            return true;
        }
        if (id == R.id.menu_planAll) {
            FbManager.logEventSegment("exercise_plannedAllSetts", "menu");
            planAllSets();
            return true;
        }
        if (id == R.id.menu_intervalTimer) {
            // Delegating to the button keeps a single path and request code for the interval
            // timer.
            btn_intervalTimer.performClick();
        } else if (id == R.id.menu_inputFromWatch) {
            FbManager.logEvent("wear_inputFromWatch_clicked");

            // The exercise is sent with the screen's current units. onError shows a toast through
            // runOnUiThread, and onSuccess only logs an event.
            WearManager.INSTANCE.pushWorkoutToWear(
                    mWExercise,
                    mWeightUnit,
                    mDistanceUnit,
                    new WearManager.SendMsgListener() {
                        @Override
                        public void onSuccess() {
                            FbManager.logEvent("wear_inputFromWatch_sent");
                        }

                        @Override
                        public void onError(String message) {
                            mAct.runOnUiThread(
                                    () -> Toast.makeText(
                                                    mAct,
                                                    getString(R.string.error_withInfo, message),
                                                    Toast.LENGTH_SHORT
                                            )
                                            .show()
                            );
                        }
                    }
            );
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Actions for "Plan all" button if ActionMode is not launched. May be called from toolbar
     * options menu and button in exercise section (all sets)
     */
    private void planAllSets() {
        // Walks the rows and copies each landmark set into the exercise when the row has no
        // result. For example, rows (A, A'), (none, B'), (none, C') add B' and C', leave set as
        // C', and report only C'. With nothing to plan, a toast appears and nothing is refreshed.
        Set set = null;
        for (DiffSet ds : mAdapter.getItems()) {
            if (ds.currentSet != null) continue; // don't plan if there is a result
            if (ds.landmarkSet == null) continue; // nothing to plan

            set = ds.landmarkSet;
            mWExercise.addSet(ds.landmarkSet);
        }
        if (set == null) {
            Toast.makeText(mAct, R.string.wExercise_noSetFound_error, Toast.LENGTH_SHORT).show();
            return;
        }
        ActiveWorkoutManager.INSTANCE.updateAllAsync(); // so not need to wait
        // The refresh here is synchronous, unlike the delayed variant used after returning from
        // other activities.
        updateAllOnSetAction(); // may be slow

        // TODO: onSetAdded for each added Set
        if (mWExerciseListener != null) {
            mWExerciseListener.onSetAdded(set);
        }
    }

    // ====================== ActionMode ============================================================

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.fragment_cab_sets, menu);
        return true;
    }

    /**
     * Returns false because menu item visibility is managed in updateActionMode on every selection
     * change.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
        int id = item.getItemId();
        // Edit needs exactly one selection. Its row has a result, because updateActionMode shows
        // this item only when all selected rows have a current set.
        if (id == R.id.menu_edit) {
            List<Integer> selItemPositionList = mAdapter.getSelectedItems();
            if (selItemPositionList.size() != 1) return false;
            long setId = mAdapter.getItem(selItemPositionList.get(0)).currentSet._id;
            startActivityForResult(SetActivity.getIntent(mAct, setId, mWeightUnit, mDistanceUnit), REQUEST_SET_ACTION);
            return true;
        }
        // Each selected row contributes its current set, or its landmark set when it has no
        // result, in selection order. Only the last added set is passed to onSetAdded.
        if (id == R.id.menu_addAll) {
            List<Integer> selItemPositionList = mAdapter.getSelectedItems();
            Set set = null;
            for (int i : selItemPositionList) {
                DiffSet selItem = mAdapter.getItem(i);
                set = selItem.currentSet;
                if (set == null) {
                    set = selItem.landmarkSet;
                }
                mWExercise.addSet(set);
            }
            ActiveWorkoutManager.INSTANCE.updateAllAsync(); // so not need to wait
            updateAllOnSetAction(); // may be slow

            // TODO: onSetAdded for each added Set
            if (mWExerciseListener != null && set != null) {
                mWExerciseListener.onSetAdded(set);
            }
            return true;
        }
        if (id == R.id.menu_delete) {
            // Runs only after the delete dialog confirms. Selected positions are walked from last
            // to first, deleting each row's current set and reporting each id; the delete item is
            // visible only when every selected row has a current set.
            mAct.showDeleteDialog(() -> {
                List<Integer> itemPositionList = mAdapter.getSelectedItems();
                for (int i = itemPositionList.size() - 1; i >= 0; i--) {
                    Set set = mAdapter.getItem(itemPositionList.get(i)).currentSet;
                    mWExercise.deleteSet(set);
                    if (mWExerciseListener != null) {
                        mWExerciseListener.onSetDeleted(set._id);
                    }
                }
                ActiveWorkoutManager.INSTANCE.updateAllAsync(); // so not need to wait
                updateAllOnSetAction(); // may be slow
            });
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode lets the next long click start a fresh mode, and OnItemClick opens
        // sets again instead of toggling selection.
        actionMode = null;
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelections();
        }
    }

    @Override
    public void onFabClicked() {
        // if there are sets in a table, open the last current set, otherwise the first landmark set
        long openedSetId = -1;
        // Example: rows (A, A'), (B, none), (none, C') open B, the last current set. With no
        // current sets the first landmark set is opened, and an empty table passes -1 as the set
        // id.
        if (mAdapter.getRealItemCount() > 0) {
            Set firstLandmarkSet = null;
            Set lastCurrentSet = null;
            for (DiffSet ds : mAdapter.getItems()) {
                if (firstLandmarkSet == null && ds.landmarkSet != null) {
                    firstLandmarkSet = ds.landmarkSet;
                }
                if (ds.currentSet != null) {
                    lastCurrentSet = ds.currentSet;
                }
            }
            if (lastCurrentSet != null) {
                openedSetId = lastCurrentSet._id;
            } else if (firstLandmarkSet != null) {
                openedSetId = firstLandmarkSet._id;
            }
        }
        startActivityForResult(SetActivity.getIntent(mAct, mWExercise.id, openedSetId, mWeightUnit, mDistanceUnit), REQUEST_SET_ACTION);
    }

    private void updateAllOnSetAction() {
        // The table is rebuilt first and statistics are requeried before the statistic section
        // reads them. The filter section comes last because isSuperpositionProblemDetected reads
        // the rebuilt adapter items.
        updateTableBodySection();
        mWExercise.requeryStat();
        updateStatisticSection();
        updateFilterSection();
    }

    private void updateAllOnSetActionWithDelay() {
        // Delays the refresh 250 ms on the main looper and skips it if the fragment is no longer
        // added.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            updateAllOnSetAction();
        }, 250);
    }

    /**
     * Implementation of action mode
     */
    private void updateActionMode() {
        // Example: with two rows selected, one of them without a result, the title reads "2" and
        // both edit and delete are hidden. An empty selection finishes the mode.
        if (actionMode == null) return;

        actionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
        List<Integer> selectedPositions = mAdapter.getSelectedItems();

        boolean isAllWithResult = true;
        for (int pos : selectedPositions) {
            DiffSet selectedDs = mAdapter.getItem(pos);
            if (selectedDs.currentSet == null) {
                isAllWithResult = false;
                break;
            }
        }
        actionMode.getMenu().findItem(R.id.menu_edit).setVisible(isAllWithResult && selectedPositions.size() == 1);
        actionMode.getMenu().findItem(R.id.menu_delete).setVisible(isAllWithResult);
        if (selectedPositions.size() == 0) {
            finishActionMode();
        }
    }

    public void setWExerciseListener(WExerciseListener listener) {
        mWExerciseListener = listener;
    }


    // =================== UI =======================================

    /**
     * Returns currently used landmark exercise (depending on filter) or null if no one result is found
     *
     * @return landmark exercise or null
     */
    private WExercise getLandmarkWExercise() {
        // PREVIOUS prefers a manually chosen exercise over the filtered search result, and either
        // can be null when nothing was found.
        switch (mFilterLandmarkSource) {
            case FILTER_LANDMARK_SOURCE_NONE:
                return null;
            case FILTER_LANDMARK_SOURCE_PREVIOUS:
                return mPreviousExerciseCustom == null
                        ? mPreviousExerciseFiltered
                        : mPreviousExerciseCustom;
            case FILTER_LANDMARK_SOURCE_PLANNED:
                return mPlannedExercise;
            default:
                return null;
        }
    }

    // ============================  screen construction ============================================

    private void initTableTitlesSection(View view) {
        tv_numTitle = view.findViewById(R.id.tv_num);
        weightTitleSection = view.findViewById(R.id.fl_weightTitleSection);
        tv_weightTitle = view.findViewById(R.id.tv_weight);
        distanceTitleSection = view.findViewById(R.id.fl_distanceTitleSection);
        tv_distanceTitle = view.findViewById(R.id.tv_distance);
        tv_timeTitle = view.findViewById(R.id.tv_time);
        tv_repsTitle = view.findViewById(R.id.tv_reps);

        // Toggles the weight unit between 1 and 3, rewrites the title and sets desiredWeightUnit
        // on every displayed set in place, then redraws all rows. getDiffSetList reapplies the
        // unit on later rebuilds.
        tv_weightTitle.setOnClickListener(v -> {
            TooltipManager.INSTANCE.fixConverterClicked();
            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
            if (mWeightUnit == 1)
                mWeightUnit = 3;
            else
                mWeightUnit = 1;
            updateTableTitlesSection();
            for (DiffSet ds : mAdapter.getItems()) {
                if (ds.currentSet != null) {
                    ds.currentSet.desiredWeightUnit = mWeightUnit;
                }
                if (ds.landmarkSet != null) {
                    ds.landmarkSet.desiredWeightUnit = mWeightUnit;
                }
            }
            mAdapter.notifyDataSetChanged();
        });
        // Same pattern for distance, toggling between 13 and 15; this handler does not record a
        // tooltip click.
        tv_distanceTitle.setOnClickListener(v -> {
            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
            if (mDistanceUnit == 13)
                mDistanceUnit = 15;
            else
                mDistanceUnit = 13;
            updateTableTitlesSection();
            for (DiffSet ds : mAdapter.getItems()) {
                if (ds.currentSet != null) {
                    ds.currentSet.desiredDistanceUnit = mDistanceUnit;
                }
                if (ds.landmarkSet != null) {
                    ds.landmarkSet.desiredDistanceUnit = mDistanceUnit;
                }
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    private void initTableBodySection(View view) {
        mAdapter = new DiffSetsAdapter();
        // Outside action mode a row click opens the row's getTopSet in SetActivity. Inside action
        // mode it toggles selection, and a long click starts the mode when needed before toggling.
        mAdapter.setActionListener(new DiffSetHolder.ActionListener() {
            @Override
            public void OnItemClick(int position) {
                if (actionMode == null) {
                    long setId = mAdapter.getItem(position).getTopSet()._id;
                    Intent intent = SetActivity.getIntent(mAct, mWExercise.id, setId, mWeightUnit, mDistanceUnit);
                    startActivityForResult(intent, REQUEST_SET_ACTION);
                } else {
                    mAdapter.toggleSelection(position);
                    updateActionMode();
                }
            }

            @Override
            public void OnItemLongClick(int position) {
                if (actionMode == null) {
                    actionMode = mAct.startSupportActionMode(WExerciseFragment.this);
                }
                mAdapter.toggleSelection(position);
                updateActionMode();
            }

            @Override
            public void OnEditClick(int position) {
                // The edit button uses the row's current set and the set-only getIntent overload,
                // while a row click also passes the exercise id.
                long setId = mAdapter.getItem(position).currentSet._id;
                Intent intent = SetActivity.getIntent(mAct, setId, mWeightUnit, mDistanceUnit);
                startActivityForResult(intent, REQUEST_SET_ACTION);
            }
        });

        rv_items = view.findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(mAct));
        rv_items.setAdapter(mAdapter);
        // Nested scrolling is turned off so the list moves with its scrolling parent instead of
        // scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(rv_items, false);

        // The hint is shown by updateTableBodySection only while the table has no real items.
        ll_hint = view.findViewById(R.id.ll_hintRoot);
        ll_hint.setOnClickListener(v -> {
            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
            mAct.showHintDialog(getString(R.string.set_screenDescription_hint));
        });
    }

    /**
     * Resets all parameters for all titles
     */
    private void updateTableTitlesSection() {
        // Title size depends on how many quantities the exercise measures, so tables with more
        // columns get their titles sized through MyLib.getScaledTextSize.
        float calcTextSize =
                MyLib.getScaledTextSize(
                        mWExercise.getMeasuresAmount(),
                        defaultTitleTextSize
                );
        tv_numTitle.setTextSize(calcTextSize);
        tv_weightTitle.setTextSize(calcTextSize);
        tv_distanceTitle.setTextSize(calcTextSize);
        tv_timeTitle.setTextSize(calcTextSize);
        tv_repsTitle.setTextSize(calcTextSize);

        weightTitleSection.setVisibility(mWExercise.isMeasureWeight
                ? View.VISIBLE
                : View.GONE);
        distanceTitleSection.setVisibility(mWExercise.isMeasureDistance
                ? View.VISIBLE
                : View.GONE);
        tv_timeTitle.setVisibility(mWExercise.isMeasureTime
                ? View.VISIBLE
                : View.GONE);
        tv_repsTitle.setVisibility(mWExercise.isMeasureReps
                ? View.VISIBLE
                : View.GONE);

        // The unit label comes from UnitHelper for the current unit code and is placed into the
        // localized title format.
        String title = String.format(
                getString(R.string.title_weight),
                UnitHelper.getUnit(mAct, mWeightUnit));
        tv_weightTitle.setText(title);

        String titleDistance = String.format(
                getString(R.string.title_distance),
                UnitHelper.getUnit(mAct, mDistanceUnit));
        tv_distanceTitle.setText(titleDistance);
    }

    private void initDescriptionSection(View view) {
        iv_image = view.findViewById(R.id.iv_image);
        tv_name = view.findViewById(R.id.tv_name);
        tv_info = view.findViewById(R.id.tv_info);

        // The quick view's result returns through REQUEST_CHOOSE_ANALOG, where a chosen analog
        // replaces the handbook exercise.
        iv_image.setOnClickListener(v -> {
            TooltipManager.INSTANCE.fixThExInfoClicked();
            Intent intent = ThExerciseActivity.getIntentForQuickView(mAct, mWExercise.thExerciseId, true);
            startActivityForResult(intent, REQUEST_CHOOSE_ANALOG);
        });
        // ExerciseActivity may report an edited, deleted or superset-root id, all handled in the
        // REQUEST_EXERCISE_ACTION_INFO branch.
        view.findViewById(R.id.ll_infoArea).setOnClickListener(v -> startActivityForResult(ExerciseActivity.getIntent(mAct, ExerciseActivity.ENTITY_TYPE_WORKOUT_EXERCISE, mWExercise.id), REQUEST_EXERCISE_ACTION_INFO));
    }

    /**
     * Updates exercise data in description section
     */
    private void updateDescriptionSection() {
        // When the isShowWorkoutsImgs preference is true the image is hidden; otherwise it shows
        // the handbook exercise's best thumbnail.
        if (PrefManager.get().getBoolean("isShowWorkoutsImgs", false)) {
            iv_image.setVisibility(View.GONE);
        } else {
            iv_image.setVisibility(View.VISIBLE);
            iv_image.setImageDrawable(mWExercise.getThExercise().getBestThumb());
        }
        tv_name.setText(MyLib.getDotVal(mWExercise.color, mWExercise.getThExercise().getBestName()));
        // An empty strategy string hides the info line entirely instead of leaving a blank row.
        String s = mWExercise.getComplexStrategy();
        if (s.equals("")) {
            tv_info.setVisibility(View.GONE);
        } else {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(s);
        }
    }

    private void initFilterSection(View view) {
        tv_filterTitle = view.findViewById(R.id.tv_filterTitle);
        sectionFilterParams = view.findViewById(R.id.ll_filterParamsSection);
        rb_current = view.findViewById(R.id.rb_current);
        rb_previous = view.findViewById(R.id.rb_previous);
        rb_planned = view.findViewById(R.id.rb_planned);
        cb_isHideWarmingUp = view.findViewById(R.id.cb_isHideWarmingUp);
        tv_autoSearchTitle = view.findViewById(R.id.tv_autoSearchTitle);
        cb_isCheckDay = view.findViewById(R.id.cb_isCheckProgramDay);
        cb_isCheckMeasures = view.findViewById(R.id.cb_isCheckMeasures);
        cb_isCheckVisualLabel = view.findViewById(R.id.cb_checkVisualLabel);
        cb_isCheckStrategy = view.findViewById(R.id.cb_checkStrategy);
        btn_autoSearch = view.findViewById(R.id.btn_autoSearch);
        tv_underSetsRemark = view.findViewById(R.id.tv_underSetsRemark);

        // The hidden state is saved to preferences and the change is animated; updateFilterSection
        // later applies it without animation.
        tv_filterTitle.setOnClickListener(v -> {
            isFilterHidden = !isFilterHidden;
            PrefManager.get().save("isFilterHidden", isFilterHidden);
            updateFilterParamsSection(true);

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });

        // The early return skips redundant rebuilds. Choosing current also clears warm-up hiding,
        // because with no landmark the checkbox is hidden by updateFilterSection and could no
        // longer be unchecked.
        rb_current.setOnClickListener(v -> {
            if (mFilterLandmarkSource == FILTER_LANDMARK_SOURCE_NONE) return;

            mFilterLandmarkSource = FILTER_LANDMARK_SOURCE_NONE;
            if (filterIsHideWarmUpSets) {
                cb_isHideWarmingUp.setChecked(false);
                filterIsHideWarmUpSets = false;
            }
            updateTableBodySection();
            updateStatisticSection();
            updateCommentSection();
            updateFilterSection();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        // Switching source needs no new search, only a redraw of the table, statistics, comments
        // and filter.
        rb_previous.setOnClickListener(v -> {
            if (mFilterLandmarkSource == FILTER_LANDMARK_SOURCE_PREVIOUS) return;

            mFilterLandmarkSource = FILTER_LANDMARK_SOURCE_PREVIOUS;
            updateTableBodySection();
            updateStatisticSection();
            updateCommentSection();
            updateFilterSection();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        rb_planned.setOnClickListener(v -> {
            if (mFilterLandmarkSource == FILTER_LANDMARK_SOURCE_PLANNED) return;

            mFilterLandmarkSource = FILTER_LANDMARK_SOURCE_PLANNED;
            updateTableBodySection();
            updateStatisticSection();
            updateCommentSection();
            updateFilterSection();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        // Each check flag is saved and then triggers a new filtered search through
        // onFilterParamChanged.
        cb_isCheckDay.setOnClickListener(v -> {
            filterIsCheckDay = cb_isCheckDay.isChecked();
            PrefManager.get().save("isCheckProgramDay", filterIsCheckDay);
            onFilterParamChanged();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        cb_isCheckMeasures.setOnClickListener(v -> {
            filterIsCheckMeasures = cb_isCheckMeasures.isChecked();
            PrefManager.get().save("isCheckMeasures", filterIsCheckMeasures);
            onFilterParamChanged();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        cb_isCheckStrategy.setOnClickListener(v -> {
            filterIsCheckStrategy = cb_isCheckStrategy.isChecked();
            PrefManager.get().save("isCheckStrategy", filterIsCheckStrategy);
            onFilterParamChanged();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        cb_isCheckVisualLabel.setOnClickListener(v -> {
            filterIsCheckVisualLabel = cb_isCheckVisualLabel.isChecked();
            PrefManager.get().save("isCheckVisualLabel", filterIsCheckVisualLabel);
            onFilterParamChanged();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        // Dropping the manual pick makes getLandmarkWExercise fall back to the filtered search
        // result.
        btn_autoSearch.setOnClickListener(v -> {
            mPreviousExerciseCustom = null;
            onFilterParamChanged();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        // Hiding warm-up sets only filters rows in getDiffSetList, so no new search is needed and
        // the flag is not saved.
        cb_isHideWarmingUp.setOnClickListener(v -> {
            filterIsHideWarmUpSets = cb_isHideWarmingUp.isChecked();
            updateTableBodySection();
            updateFilterSection();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
        tv_underSetsRemark.setOnClickListener(v -> {
            // The history picker lists workout exercises of the same handbook exercise, and its
            // choice returns as REQUEST_CHOOSE_HISTORY.
            Intent intent = WExerciseHistoryActivity.getIntent(mAct, mWExercise.thExerciseId);
            startActivityForResult(intent, REQUEST_CHOOSE_HISTORY);
        });
    }

    /**
     * The search must run before the table and statistics, which read the landmark it produces.
     */
    private void onFilterParamChanged() {
        updatePreviousWExerciseFiltered();
        updateTableBodySection();
        updateStatisticSection();
        updateCommentSection();
        updateFilterSection();
    }

    /**
     * Resets all parameters for all widgets in filter section
     */
    private void updateFilterSection() {
        // Every optional widget is set to GONE first and then revealed per source, so nothing
        // stays visible from an earlier state. The previous option stays enabled whenever any
        // previous exercise exists, even if the filtered search found none.
        updateFilterParamsSection(false);
        rb_previous.setEnabled(mPreviousExerciseAny != null);
        rb_planned.setVisibility(mPlannedExercise == null ? View.GONE : View.VISIBLE);

        cb_isHideWarmingUp.setVisibility(View.GONE); // enable below
        tv_autoSearchTitle.setVisibility(View.GONE); // enable below
        cb_isCheckDay.setVisibility(View.GONE); // enable below
        cb_isCheckMeasures.setVisibility(View.GONE); // enable below
        cb_isCheckStrategy.setVisibility(View.GONE); // enable below
        cb_isCheckVisualLabel.setVisibility(View.GONE); // enable below
        btn_autoSearch.setVisibility(View.GONE); // enable below
        tv_underSetsRemark.setVisibility(View.GONE); // enable below

        cb_isHideWarmingUp.setChecked(filterIsHideWarmUpSets);

        switch (mFilterLandmarkSource) {
            case FILTER_LANDMARK_SOURCE_NONE:
                rb_current.setChecked(true);
                break;
            case FILTER_LANDMARK_SOURCE_PREVIOUS:
                rb_previous.setChecked(true);
                // states
                if (mPreviousExerciseCustom != null) {
                    btn_autoSearch.setVisibility(View.VISIBLE);
                } else {
                    tv_autoSearchTitle.setVisibility(View.VISIBLE);
                    if (mWExercise.getOwner().day_id != -1) {
                        cb_isCheckDay.setVisibility(View.VISIBLE);
                        cb_isCheckDay.setChecked(filterIsCheckDay);
                    }
                    cb_isCheckMeasures.setVisibility(View.VISIBLE);
                    cb_isCheckMeasures.setChecked(filterIsCheckMeasures);
                    if (mWExercise.rule != null) {
                        cb_isCheckStrategy.setVisibility(View.VISIBLE);
                        cb_isCheckStrategy.setChecked(filterIsCheckStrategy);
                    }
                    if (mWExercise.color != -1) {
                        cb_isCheckVisualLabel.setVisibility(View.VISIBLE);
                        cb_isCheckVisualLabel.setChecked(filterIsCheckVisualLabel);
                    }
                }
                // The warm-up checkbox shows when hiding is already on, so it can be turned off,
                // or when warm-up sets do not line up between the two sides.
                if (filterIsHideWarmUpSets || isSuperpositionProblemDetected()) {
                    // показ вручную или автоматически (чтобы отменить заданные пользователем фильтры)
                    cb_isHideWarmingUp.setVisibility(View.VISIBLE);
                }

                // underSetsRemark
                tv_underSetsRemark.setVisibility(View.VISIBLE);
                String comment;
                WExercise landmarkWEx = getLandmarkWExercise();
                // The remark combines the landmark workout's start date, a days-ago text between
                // this workout's start and the landmark's finish, and the landmark label when one
                // exists.
                if (landmarkWEx == null) {
                    comment = getString(R.string.wExercise_noPreviousResults_msg);
                } else {
                    // prepare awesome comment
                    String s1 = DateUtils.getMyDate3(mAct, landmarkWEx.getOwner().startDateTime);
                    String s2 = DateUtils.getDaysAgoDescription(
                            mAct,
                            this.mWExercise.getOwner().startDateTime,
                            landmarkWEx.getOwner().finishDateTime
                    );
                    String s3 = landmarkWEx.getOwner().isLandmarkExists() ? landmarkWEx.getOwner().landmark : "";
                    comment = String.format(getString(R.string.msg_historyComment), s1, s2, s3);
                }
                tv_underSetsRemark.setText(comment);
                tv_underSetsRemark.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_gray_20dp, 0);
                tv_underSetsRemark.setClickable(true);
                break;
            case FILTER_LANDMARK_SOURCE_PLANNED:
                rb_planned.setChecked(true);

                // state
                if (filterIsHideWarmUpSets || isSuperpositionProblemDetected()) {
                    // показ вручную или автоматически (чтобы отменить заданные пользователем фильтры)
                    cb_isHideWarmingUp.setVisibility(View.VISIBLE);
                }
                // underSetsRemark
                tv_underSetsRemark.setVisibility(View.VISIBLE);
                // In planned mode the remark has no arrow and is not clickable, so the history
                // picker cannot be opened.
                tv_underSetsRemark.setText(R.string.wExercise_plannedRemark_msg);
                tv_underSetsRemark.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tv_underSetsRemark.setClickable(false);
                break;
        }
    }

    /**
     * The arrow points down while hidden and up while shown; animation is used only for the user's
     * toggle.
     */
    private void updateFilterParamsSection(boolean isAnimation) {
        if (isFilterHidden) {
            tv_filterTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray_20dp, 0);
            if (isAnimation) {
                MyLib.collapse(sectionFilterParams);
            } else {
                sectionFilterParams.setVisibility(View.GONE);
            }
        } else {
            tv_filterTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_gray_20dp, 0);
            if (isAnimation) {
                MyLib.expand(sectionFilterParams);
            } else {
                sectionFilterParams.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Determines by recyclerview data if superposition problem detected (current and landmark sets
     * are not matching by effort)
     *
     * @return true if problem detected
     */
    private boolean isSuperpositionProblemDetected() {
        // Scans from the top and returns false at the first row missing either side, so later rows
        // are not checked. For example, efforts (1, 2) in row 0 return true, while (2, 2) then
        // (none, 1) return false.
        for (DiffSet ds : mAdapter.getItems()) {
            if (ds.currentSet == null || ds.landmarkSet == null)
                return false; // can't detect a problem

            int currentEffort = ds.currentSet.effort;
            int landmarkEffort = ds.landmarkSet.effort;
            // effort 1 is a warming-up set
            if ((currentEffort == 1
                    && landmarkEffort != 1) ||
                    (landmarkEffort == 1
                            && currentEffort != 1))
                return true;
        }
        return false;
    }

    private void initCommentSection(View view) {
        tv_comment = view.findViewById(R.id.tv_comment);
        ib_commentMenu = view.findViewById(R.id.ib_commentMenu);
        tv_previousComment = view.findViewById(R.id.tv_previousComment);

        // The dialog is seeded with the shown text and returns its result through applyNewComment.
        tv_comment.setOnClickListener(v -> {
            mAct.cancelAutoForward();
            mAct.showCommentDialog(tv_comment.getText().toString(), this::applyNewComment);
        });
        // CommentActivity receives the current text and the handbook exercise id, and returns its
        // pick as REQUEST_COMMENT_CHOOSING.
        view.findViewById(R.id.tv_chooseComment).setOnClickListener(v -> startActivityForResult(
                CommentActivity.getIntent(
                        mAct,
                        tv_comment.getText().toString(),
                        CommentActivity.TYPE_WEXERCISE_COMMENT,
                        mWExercise.thExerciseId
                ),
                REQUEST_COMMENT_CHOOSING
        ));
        ib_commentMenu.setOnClickListener(this::showPopupMenu);
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(
                mAct,
                view,
                Gravity.RIGHT
        );
        popup.inflate(R.menu.pm_comment);
        // Clear stores a null comment, which updateCommentSection shows as empty text and which
        // hides the menu button.
        popup.setOnMenuItemClickListener(item -> {
            int i = item.getItemId();
            if (i == R.id.menu_clear) {
                applyNewComment(null);
                return true;
            }
            return false;
        });
        popup.show();
    }

    private void applyNewComment(String newComment) {
        // The comment is stored first so the redraw and the listener both see the new value.
        mWExercise.setComment(newComment);
        updateCommentSection();
        if (mWExerciseListener != null) {
            mWExerciseListener.onExerciseEdited(mWExercise);
        }
        if (mWExerciseListener != null) {
            mWExerciseListener.cancelAnyAutoForward();
        }
    }

    private void updateCommentSection() {
        // A null comment displays as an empty string, and the menu appears only for a non-empty
        // comment. The landmark's comment, when present, is shown with a trailing asterisk.
        tv_comment.setText(mWExercise.comment == null ? "" : mWExercise.comment);
        ib_commentMenu.setVisibility(TextUtils.isEmpty(mWExercise.comment) ? View.GONE : View.VISIBLE);
        tv_previousComment.setVisibility(View.GONE);
        WExercise landmarkEx = getLandmarkWExercise();
        if (landmarkEx != null && landmarkEx.comment != null) {
            tv_previousComment.setVisibility(View.VISIBLE);
            tv_previousComment.setText(String.format("%s*", landmarkEx.comment));
        }
    }

    private void initStatisticSection(View view) {
        tv_currStat = view.findViewById(R.id.tv_currStat);
        sectionPreviousStat = view.findViewById(R.id.ll_prevStatSection);
        tv_prevStat = view.findViewById(R.id.tv_prevStat);
    }

    private void updateStatisticSection() {
        // Both statistic lines use the screen's current units; the previous line appears only when
        // a landmark exercise exists.
        tv_currStat.setText(mWExercise.getStatLine(mAct, mWeightUnit, mDistanceUnit));
        sectionPreviousStat.setVisibility(View.GONE);
        if (getLandmarkWExercise() != null) {
            sectionPreviousStat.setVisibility(View.VISIBLE);
            tv_prevStat.setText(getLandmarkWExercise().getStatLine(mAct, mWeightUnit, mDistanceUnit));
        }
    }

    private void openHistory() {
        Intent intent = new Intent(mAct, WExerciseResultsActivity.class);
        intent.putExtra("th_exercise_id", mWExercise.thExerciseId);
        // The workout's landmark label is passed only when the day filter is on, so the results
        // screen can narrow its list by it.
        if (filterIsCheckDay) {
            intent.putExtra("landmark", mWExercise.getOwner().landmark);
        }
        startActivity(intent);
    }

    private void updateAllSections() {
        // The filter section follows the table section so the superposition check reads the new
        // rows.
        updateDescriptionSection();
        updateTableTitlesSection();
        updateTableBodySection();
        updateStatisticSection();
        updateFilterSection();
        updateCommentSection();
        updateActionsSection();
    }

    private void updateAllSectionsWithDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            updateAllSections();
        }, 250);
    }

    /**
     * Возвращает список DiffSets на основе текущих данных упражнения и условий фильтра
     *
     * @return DiffSets list
     */
    private List<DiffSet> getDiffSetList() {
        // Current sets are numbered first and landmark sets are paired with them by position. For
        // example, 3 current and 5 landmark sets give rows 1 to 3 with both sides and rows 4 and 5
        // with landmark only. With warm-up hiding on, effort 1 sets are skipped on both sides
        // before pairing.
        List<DiffSet> diffSetList = new ArrayList<>();
        int currNum = 1;

        // заполняем текущими данными упражнения
        for (Set s : mWExercise.getSets()) {
            if (s.effort == 1
                    && filterIsHideWarmUpSets)
                continue;

            // Units are written onto the Set objects themselves so each row formats them in the
            // screen's current units.
            s.desiredWeightUnit = mWeightUnit;
            s.desiredDistanceUnit = mDistanceUnit;
            diffSetList.add(new DiffSet(
                    this.mWExercise,
                    s,
                    null,
                    currNum
            ));
            currNum++;
        }

        // заполняем данными эталона
        WExercise landmarkWExercise = getLandmarkWExercise();
        if (landmarkWExercise == null) return diffSetList;

        int i = 0;
        for (Set s : landmarkWExercise.getSets()) {
            if (s.effort == 1
                    && filterIsHideWarmUpSets)
                continue;

            s.desiredWeightUnit = mWeightUnit;
            s.desiredDistanceUnit = mDistanceUnit;
            // i counts only landmark sets that passed the warm-up filter, so pairing follows
            // visible order, not stored order.
            if (i < diffSetList.size()) {
                // currSet уже существует, проставим landmarkSet
                diffSetList.get(i).landmarkSet = s;
            } else {
                diffSetList.add(new DiffSet(
                        this.mWExercise,
                        null,
                        s,
                        currNum
                ));
                currNum++;
            }
            i++;
        }
        return diffSetList;
    }

    private void initSecondaryEntities() {
        // The unfiltered search decides whether any previous result exists at all and is the
        // default landmark candidate.
        mPreviousExerciseAny = mWExercise.getPreviousWExercise(
                false,
                false,
                false,
                false
        );
        updatePreviousWExerciseFiltered();
        mPlannedExercise = mWExercise.getPlannedWExercise();
    }

    private void updatePreviousWExerciseFiltered() {
        // With every flag off the unfiltered result is reused, avoiding a second identical search.
        if (!filterIsCheckDay
                && !filterIsCheckMeasures
                && !filterIsCheckStrategy
                && !filterIsCheckVisualLabel) {
            mPreviousExerciseFiltered = mPreviousExerciseAny;
        } else {
            mPreviousExerciseFiltered = mWExercise.getPreviousWExercise(
                    filterIsCheckDay,
                    filterIsCheckMeasures,
                    filterIsCheckStrategy,
                    filterIsCheckVisualLabel
            );
        }
    }

    /**
     * Sets the landmark (for current exercise) to planned or previous. If none - sets to none
     */
    private void calcDefaultLandmarkSetsState() {
        // Planned wins only if it has at least one set, as shown by getLastSet returning non-null;
        // otherwise previous, and none when no previous exists either.
        if (mPlannedExercise != null && mPlannedExercise.getLastSet() != null) {
            mFilterLandmarkSource = FILTER_LANDMARK_SOURCE_PLANNED;
        } else if (mPreviousExerciseAny != null) {
            mFilterLandmarkSource = FILTER_LANDMARK_SOURCE_PREVIOUS;
        } else {
            mFilterLandmarkSource = FILTER_LANDMARK_SOURCE_NONE;
        }
    }

    private void initActionsSection(View view) {
        MaterialButton btnResults = view.findViewById(R.id.btn_results);
        btnResults.setOnClickListener(v -> openHistory());

        btn_finish = view.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(v -> {
            // The host decides whether the exercise finishes, through onTryingToFinish; this
            // fragment only logs and forwards.
            FbManager.logEventSegment("exercise_finished", "button");
            if (mWExerciseListener != null) {
                mWExerciseListener.onTryingToFinish();
                mWExerciseListener.cancelAnyAutoForward();
            }
        });

        btn_intervalTimer = view.findViewById(R.id.btn_intervalTimer);
        btn_intervalTimer.setOnClickListener(
                v -> startActivityForResult(
                        IntervalTimerSettingsActivity.getIntent(mAct, mWExercise.id),
                        REQUEST_INTERVAL_TIMER
                )
        );

        btn_planAllSets = view.findViewById(R.id.btn_planAllSets);
        btn_planAllSets.setOnClickListener(v -> {
            FbManager.logEventSegment("exercise_plannedAllSetts", "button");
            planAllSets();

            if (mWExerciseListener != null) {
                mWExerciseListener.cancelAnyAutoForward();
            }
        });
    }

    /**
     * When trying to unfinish exercise
     */
    public void onUnfinished() {
        // Only the in-memory finish time is reset, so getState recomputes the state and the finish
        // button can reappear.
        mWExercise.finishDateTime = -1;
        updateActionsSection();
    }

    private void updateActionsSection() {
        WExercise.WExerciseState state = mWExercise.getState();

        // Only a root exercise can show the finish button, and only in the in-process, overdue or
        // other states.
        if (mWExercise.isRoot()) {
            btn_finish.setVisibility(
                    state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS
                            || state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
                            || state == WExercise.WExerciseState.WEXERCISE_OTHER
                            ? View.VISIBLE
                            : View.GONE
            );
        } else {
            btn_finish.setVisibility(View.GONE);
        }

        boolean isPlanned = state == WExercise.WExerciseState.WEXERCISE_PLANNED
                || state == WExercise.WExerciseState.WEXERCISE_PLANNED_WITH_SETS;
        btn_planAllSets.setVisibility(isPlanned
                ? View.VISIBLE
                : View.GONE);

        btn_intervalTimer.setVisibility(mWExercise.isMeasureTime
                ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    private void updateTableBodySection() {
        updateListSmart(); // may be slow

        // The hint reads the adapter after updateListSmart has replaced its items.
        ll_hint.setVisibility(mAdapter.getRealItemCount() == 0
                ? View.VISIBLE
                : View.GONE);
        // Selections refer to positions in the old list. They are dropped without notifying
        // because updateListSmart has already dispatched the changes, then updateActionMode
        // finishes the mode on an empty selection.
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelectionsWithoutNotifying(); // avoid to break adapter
            updateActionMode();
        }
    }

    /**
     * Updates rv_items data with DiffUtil
     */
    private void updateListSmart() {
        // Old and new lists are diffed, the new list is stored without notifying, and the diff is
        // then dispatched. Storing first means the adapter reads the new items when the dispatch
        // triggers rebinding.
        List<DiffSet> newItems = getDiffSetList();
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new DiffSetDiffUtilCallback(mAdapter.getItems(), newItems)
        );
        mAdapter.setItemsNoNotify(newItems);
        MyLib.smartDispatchUpdatesTo(rv_items, diffResult, mAdapter);
    }

    // == CALLBACKS =================================================================================

    public interface WExerciseListener {
        void onExerciseEdited(WExercise wExercise);

        void onExerciseDeleted(long wExerciseId);

        void onSetAdded(Set newSet);

        void onSetEdited(Set editedSet);

        void onSetDeleted(long setId);

        void onTransformedToSuperset(long rootWeId);

        void onTryingToFinish();

        void cancelAnyAutoForward();
    }
}
