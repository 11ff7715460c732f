package com.torlaria.gymup.presentation.notebooks.training;

import android.app.Activity;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.CopyPastManager;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.data.legacy.monetization.AdManagerAppodeal;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback;
import com.torlaria.gymup.presentation.base.view.MySwitcher;
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity;
import com.torlaria.gymup.presentation.more.PreferencesActivity;
import com.torlaria.gymup.presentation.muscle.MuscleAnalyzeActivity;
import com.torlaria.gymup.presentation.notebooks.ExerciseActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The fragment is the click and drag listener for every exercise row and the callback of the
 * contextual selection mode. actionMode, mAct and mApp are not declared here, so they come from
 * MyFragment; actionMode is null whenever no selection mode is shown.
 */
public class WorkoutFragment extends MyFragment
        implements WExerciseHolder.ActionListener, ActionMode.Callback {
    /**
     * Argument keys under which newInstance stores the workout id and the extra action, so both
     * survive fragment re-creation.
     */
    private static final String ARGUMENT_WORKOUT_ID = "training_id";
    private static final String ARGUMENT_ACTION = "action";

    /**
     * Extra actions run once, right after the view is built: ACTION_START and ACTION_FINISH
     * simulate a tap on the matching button, and ACTION_OPEN_FIRST_EXERCISE offers to open the
     * first row; any other value, including the default -1, does nothing extra.
     */
    public static final int ACTION_FINISH = 1;
    public static final int ACTION_START = 2;
    public static final int ACTION_OPEN_FIRST_EXERCISE = 3;

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart only by these
     * numbers, so they must stay distinct.
     */
    private final int REQUEST_EXERCISE_ACTION_PERFORMING = 1;
    private final int REQUEST_EXERCISE_ACTION_INFO = 2;
    private final int REQUEST_WORKOUT_ACTION_INFO = 3;
    private final int REQUEST_COMMENT_CHOOSING = 4;

    private Workout mWorkout;
    /**
     * Stays 0 unless auto-forward is enabled, and a value of 0 opens the next exercise at once
     * instead of showing the countdown snackbar.
     */
    private int mAutoForwardDelayInSec = 0; // in sec
    /**
     * Adapter position of the row most recently opened; -1 means none yet, and in that case
     * onActivityResult skips auto-forward. The superset dialogs read their row back through this
     * position when a button is pressed.
     */
    private int mLastClickedItemPos = -1;
    private ItemTouchHelper mItemTouchHelper;
    private WorkoutListener mWorkoutListener;
    /**
     * mIsItemsOrderChanged is set when a drag starts and cleared by savePositionsIfNecessary; the
     * other three flags hold preferences read in onCreateView.
     */
    private boolean
            mIsItemsOrderChanged = false,
            mIsHideImages,
            mIsCheckIfForgetFinish,
            mIsAutoForward;
    /**
     * mShowInterstitialOnFinish keeps the ad to at most one load per fragment and tells
     * finishWorkout to show it; mUpdateAllOnResume records a change that arrived while the
     * fragment was hidden.
     */
    private boolean
            mShowInterstitialOnFinish = false,
            mUpdateAllOnResume = false;
    /**
     * Kept as fields so that onDestroy unregisters exactly the listener instances registered in
     * onCreateView.
     */
    private EventBus.WExerciseChangeListener mWExerciseChangeListener;
    private WorkoutManager.SetAddOrRemoveListener mSetAddOrRemoveListener;

    private LinearLayout
            mLlHint,
            mLlActionsSection,
            mLlStatSection;
    private TextView
            mTvDateTime,
            mTvName,
            mTvLandmark,
            mTvComment;
    private TableRow
            mTrDuration,
            mTrTonnage,
            mTrDistance,
            mTrIntensity,
            mTrEffort,
            mTrPulseAndCalories;
    private TextView
            mTvDuration,
            mTvTonnage,
            mTvDistance,
            mTvIntensity,
            mTvEffort,
            mTvEsr,
            mTvPulseAndCalories;
    private ImageButton mIbCommentMenu;
    private MaterialButton
            mBtnFinish,
            mBtnStartPlanned;
    private RecyclerView mRvItems;
    private WExercisesAdapter mAdapter;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so setup
     * goes through newInstance and arguments instead.
     */
    public WorkoutFragment() {
    }


    public static WorkoutFragment newInstance(long trainingId) {
        // Passes -1 as the action, which matches none of the ACTION_ codes and so triggers no
        // extra step.
        return newInstance(trainingId, -1);
    }

    public static WorkoutFragment newInstance(long trainingId, int action) {
        // The id and action go into the arguments bundle rather than fields, because onCreateView
        // reads them back from there, including after re-creation.
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_WORKOUT_ID, trainingId);
        args.putInt(ARGUMENT_ACTION, action);
        WorkoutFragment fragment = new WorkoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setWorkoutListener(WorkoutListener workoutListener) {
        // Optional: every call site checks for null, so the fragment works without a host listener
        // but then reports nothing outward.
        mWorkoutListener = workoutListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout, container, false);
        // Without arguments there is no workout id, so no view is returned even though one was
        // already inflated.
        if (getArguments() == null) return null;

        // A missing id reads as -1; if the Workout cannot be loaded and throws NoEntityException,
        // the host handles it and no listener is registered.
        final long workoutId = getArguments().getLong(ARGUMENT_WORKOUT_ID, -1);
        int action = getArguments().getInt(ARGUMENT_ACTION, -1);

        try {
            mWorkout = new Workout(workoutId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        // Preferences are read once per view creation, so later changes to these settings take
        // effect only when the view is built again. The auto-forward delay is read only when
        // auto-forward is on, with 2 seconds as its default.
        mIsHideImages = PrefManager.get().getBoolean("isShowWorkoutsImgs", false);
        mIsCheckIfForgetFinish = PrefManager.get().getBoolean("isCheckIfForgetFinish", true);
        mIsAutoForward = PrefManager.get().getBoolean("isAutoForward", false);
        if (mIsAutoForward) {
            mAutoForwardDelayInSec = PrefManager.get().getInt("autoForwardDelay", 2);
        }

        // All five init methods run before any update method, because the update methods write
        // into the views and adapter the init methods create.
        initDescriptionSection(view);
        initTableSection(view);
        initStatisticSection(view);
        initCommentSection(view);
        initActionsSection(view);

        updateDescriptionSection();
        updateTableSection();
        updateStatisticSection();
        updateCommentSection();
        updateActionsSection();

        // Runs after updateTableSection has filled the adapter, because the check counts the
        // adapter's rows and would find none earlier.
        if (mIsCheckIfForgetFinish) checkIfForgetFinish();

        setHasOptionsMenu(true);

        // доп. действие
        if (action == ACTION_START) {
            // performClick runs the same listener as a real tap, so ACTION_START leads to the
            // start-planned dialog and ACTION_FINISH leads to the finish dialog and its ad check.
            mBtnStartPlanned.performClick();
        } else if (action == ACTION_FINISH) {
            mBtnFinish.performClick();
        } else if (action == ACTION_OPEN_FIRST_EXERCISE) {
            checkOpenFirstExercise();
        }

        // слушаем изменения упр-ий
        // упр-е могло измениться в WExerciseActivity
        mWExerciseChangeListener = exercise -> {
            // Changes to exercises of other workouts are ignored; while hidden, the refresh is
            // postponed to onResume through the flag.
            if (workoutId != exercise.ownerId) return;
            if (isVisible()) {
                updateAllOnEntityChangedWithDelay();
            } else {
                mUpdateAllOnResume = true;
            }
        };
        EventBus.addListener(mWExerciseChangeListener);

        // слушаем добавление/удаление подходов
        // подходы могли добавиться в WExerciseActivity
        mSetAddOrRemoveListener = set -> {
            // Sets are matched by the ownerId of the set's owning exercise, which is the id of the
            // workout that exercise belongs to.
            if (set.getOwner().ownerId != workoutId) return;
            if (isVisible()) {
                updateAllOnEntityChangedWithDelay();
            } else {
                mUpdateAllOnResume = true;
            }
        };
        WorkoutManager.get().addSetAddOrRemoveListener(mSetAddOrRemoveListener);

        return view;
    }

    private void updateAllOnEntityChangedWithDelay() {
        // Posts to the main looper because listener callbacks may arrive from elsewhere. The 250
        // ms delay lets the writer finish first, and several events in quick succession each post
        // their own refresh. Only the table and statistics are redrawn; the description and
        // comment are not.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The fragment can be removed during the 250 ms, and its views must not be touched
            // after that.
            if (!isAdded()) return; // fragment already removed or in processing of removing

            updateTableSection();
            updateStatisticSection();
        }, 250);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending auto-forward countdown so an exercise is not opened after the user
        // has left this screen, then writes any dragged order.
        mAct.cancelAutoForward();
        savePositionsIfNecessary();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUpdateAllOnResume) {
            // The flag is cleared before posting, so one postponed refresh covers all the changes
            // that arrived while the fragment was hidden.
            mUpdateAllOnResume = false;
            updateAllOnEntityChangedWithDelay();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities bring nothing to apply, so only RESULT_OK is handled.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_EXERCISE_ACTION_PERFORMING:
                // действие в WExerciseActivity
                new Handler().postDelayed(() -> {
                    final long finishedExerciseId = data.getLongExtra("finished_exercise_id", -1);
                    if (finishedExerciseId == -1) return;
                    if (mLastClickedItemPos == -1) return;
                    if (mWorkout.getState() != Workout.WorkoutState.WORKOUT_IN_PROCESS) return;
                    checkAutoForward();
                }, 250);
                break;
            case REQUEST_EXERCISE_ACTION_INFO:
                // действие в ExerciseActivity
                // нужно обновить упр-е и сеты
                final long addedExerciseId = data.getLongExtra("added_exercise_id", -1);
                if (addedExerciseId != -1) checkAddingToDay(addedExerciseId);
                new Handler().postDelayed(this::updateTableSection, 250);
                break;
            case REQUEST_WORKOUT_ACTION_INFO:
                // действие в WorkoutInfoAeActivity
                fullUpdateOnWorkoutChanged();
                break;
            case REQUEST_COMMENT_CHOOSING:
                // выбор комментария
                String chosenComment = data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                applyNewComment(chosenComment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners added in onCreateView so the shared EventBus and
        // WorkoutManager stop calling into this fragment.
        EventBus.removeListener(mWExerciseChangeListener);
        WorkoutManager.get().removeSetAddOrRemoveListener(mSetAddOrRemoveListener);
    }

    private void checkOpenFirstExercise() {
        // Nothing to open in an empty list, and the offer is made only while the first row is in
        // the WEXERCISE_OTHER state, the same state checkAutoForward looks for.
        if (mAdapter.getRealItemCount() == 0) return;

        WExercise wExercise = mAdapter.getItem(0);
        if (wExercise.getState() != WExercise.WExerciseState.WEXERCISE_OTHER) return;

        // A delay of 0 opens the exercise at once; otherwise the host's auto-action snackbar gets
        // the delay and the action to run.
        int delayInSec = PrefManager.get().getInt("openFirstExerciseDelay", 2);
        if (delayInSec == 0) {
            openExerciseActivity(0);
            return;
        }

        mAct.showAutoActionSnackbar(
                getString(R.string.workout_open1stExercise_msg), delayInSec,
                () -> openExerciseActivity(0));
    }

    /** Полностью обновляет код фрагмента на случай, когда изменился workout */
    private void fullUpdateOnWorkoutChanged() {
        // Reloads the workout from storage by its id. If that throws NoEntityException, the old
        // object stays in place and the listener still gets it. Only the description section is
        // redrawn, after 250 ms.
        try {
            mWorkout = new Workout(mWorkout._id);
        } catch (NoEntityException e) {
            Timber.e(e);
        }
        if (mWorkoutListener != null) mWorkoutListener.onWorkoutEdited(mWorkout);
        new Handler().postDelayed(this::updateDescriptionSection, 250);
    }

    @Override
    public void onFragmentSelected() {
        super.onFragmentSelected();
        // Tooltips are checked each time this page is selected, not only on creation.
        checkAllTooltips();
    }

    private void checkAllTooltips() {
        // The 300 ms delay gives the list time to lay out. The tooltip needs at least two rows,
        // since it is about dragging, and a laid-out holder at position 0 with a drag handle to
        // point at.
        if (!TooltipManager.INSTANCE.isNeedDragTooltip()) return;

        new Handler().postDelayed(() -> {
            if (!isAdded()) return; // fragment already removed or in processing of removing
            if (mRvItems.getAdapter().getItemCount() <= 1) return; // нет хотя бы двух упр-й

            WExerciseHolder holder = (WExerciseHolder) mRvItems.findViewHolderForAdapterPosition(0);
            if (holder == null) return;

            ImageView dragView = holder.getDragView();
            if (dragView == null) return;

            TooltipManager.INSTANCE.showDragTooltip(mAct, dragView);
        }, 300);
    }

    /** Необходимо при любом выходе из Тренировки */
    private void savePositionsIfNecessary() {
        if (!mIsItemsOrderChanged) return;

        // Reports to TooltipManager that a drag really took place.
        TooltipManager.INSTANCE.fixDrag();

        // сохраняем новые индексы для упражнений
        mIsItemsOrderChanged = false;
        int index = 1;
        for (WExercise wExercise : mAdapter.getItems()) {
            switch (wExercise.getState()) {
                case WEXERCISE_OTHER:
                case WEXERCISE_PLANNED:
                case WEXERCISE_PLANNED_WITH_SETS:
                case WEXERCISE_PLANNED_AND_USED:
                    wExercise.orderNum = index++;
                    wExercise.save();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reached after an exercise was added to this workout; the offer is shown only when the
     * workout belongs to a program day. The day and the loaded exercise are captured, so the
     * snackbar's Add action adds that exercise to the day even after the snackbar is dismissed.
     */
    private void checkAddingToDay(long exerciseId) {
        final WExercise exercise;
        try {
            exercise = new WExercise(exerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            return;
        }
        final Day day = mWorkout.getDay();
        if (day == null) return;

        Snackbar.make(
                mAct.clRoot,
                getString(R.string.workout_addToProgram_msg),
                Snackbar.LENGTH_LONG)
                .setAction(R.string.action_add, view ->
                {
                    day.addExercise(exercise);
                    Toast.makeText(mAct, R.string.msg_done, Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    private void checkIfForgetFinish() {
        // Counts rows in progress; a single one is normal during training, while two or more
        // suggest an earlier exercise was never finished, so the reminder is shown.
        int inProcessExNum = 0; // кол-во упр-й, которые сейчас в InProcess
        for (WExercise wExercise : mAdapter.getItems()) {
            if (wExercise.getState() == WExercise.WExerciseState.WEXERCISE_IN_PROCESS) inProcessExNum++;
        }
        if (inProcessExNum >= 2) showForgetFinishDialog();
    }

    @Override
    public void onFabClicked() {
        // Opens ExerciseActivity in workout mode to add an exercise; its result comes back under
        // REQUEST_EXERCISE_ACTION_INFO, which offers checkAddingToDay and refreshes the table.
        mLastClickedItemPos = 0;
        startActivityForResult(
                ExerciseActivity.getIntent(mAct, ExerciseActivity.ENTITY_TYPE_WORKOUT, mWorkout._id),
                REQUEST_EXERCISE_ACTION_INFO);
    }

    // ######### CAB ##########

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Pending drag order is written first, so the edit, delete or superset step starts from
        // the stored order.
        savePositionsIfNecessary();

        final int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {
            List<Integer> indexes = mAdapter.getSelectedItems();
            // Edit works only with exactly one selected row; any other count leaves the action
            // unhandled.
            if (indexes.size() != 1) return false;

            mLastClickedItemPos = indexes.get(0);
            long exerciseId = mAdapter.getItem(indexes.get(0)).id;
            startActivityForResult(
                    ExerciseActivity.getIntent(mAct, ExerciseActivity.ENTITY_TYPE_WORKOUT_EXERCISE, exerciseId),
                    REQUEST_EXERCISE_ACTION_INFO);
            return true;
        } else if (itemId == R.id.menu_delete) {
            mAct.showDeleteDialog(() -> {
                // The selection is read when the delete is confirmed, not when the menu item was
                // tapped, and the rows are walked from the last selected index to the first.
                List<Integer> indexes = mAdapter.getSelectedItems();
                for (int i = indexes.size() - 1; i >= 0; i--) {
                    final WExercise wExercise = mAdapter.getItem(indexes.get(i));
                    mWorkout.deleteExercise(wExercise);
                    if (mWorkoutListener != null) mWorkoutListener.onWExerciseDeleted(wExercise.id);
                }
                // экшн мод закроется сам, когда все выделения будут сняты
            });
            return true;
        } else if (itemId == R.id.menu_copy) {
            copySelectedExercises();
            return true;
        } else if (itemId == R.id.menu_combineToSuperset) {
            combineToSuperset();
            return true;
        }

        return false;
    }

    private void combineToSuperset() {
        // The first selected row that already has children becomes the container; the loop resets
        // supersetEx to null after each plain row, so after the loop it is either that superset or
        // null.
        List<Integer> indexes = mAdapter.getSelectedItems();
        WExercise supersetEx = null;
        for (int i = 0; i < indexes.size(); i++) {
            supersetEx = mAdapter.getItem(indexes.get(i));
            if (supersetEx.hasChild) {
                break;
            } else {
                supersetEx = null;
            }
        }

        // A new container takes the three rest times from preferences only when automatic rest
        // calculation is on; it is added to the workout before its id is used as the parentId of
        // the moved rows.
        if (supersetEx == null) { // не было упражнений-суперсетов, поэтому создаем его
            supersetEx = new WExercise();
            supersetEx.hasChild = true;
            if (PrefManager.get().isAutoCalcRestTime()){
                supersetEx.restAfterWarming = PrefManager.get().getRestTime1();
                supersetEx.restAfterWorking = PrefManager.get().getRestTime2();
                supersetEx.restAfterExercise = PrefManager.get().getRestTime3();
            }
            mWorkout.addExercise(supersetEx);
        } else {
            // найденный суперсет использовался в тренировке, его статистику нужно сбросить
            supersetEx.resetStat();
        }

        // добавляем упражнения в суперсет
        // но пропускаем упражнение, которое стало вместилищем остальных
        // пропускаем упражнения-суперсеты, а вложенные в них добавляем
        Exercise selectedEx;
        // Moved rows get increasing order numbers starting from the current time in ms, so they
        // keep the order of the selection. Example: selection [A plain, S1 superset with child x,
        // S2 superset with child y] makes S1 the container, gives A time t and y time t+1, moves y
        // under S1 and deletes S2, while x keeps its number.
        long exOrderNum = System.currentTimeMillis();
        for (int i = 0; i < indexes.size(); i++) {
            selectedEx = mAdapter.getItem(indexes.get(i));
            if (selectedEx.id == supersetEx.id) continue;

            if (selectedEx.hasChild) {
                List<Exercise> childExercises = selectedEx.getChildExercisesCached();
                for (Exercise childEx : childExercises) {
                    childEx.parentId = supersetEx.id;
                    childEx.orderNum = exOrderNum++;
                    childEx.save();
                }
                mWorkout.deleteExercise(selectedEx);
            } else {
                // одиночное упражнение в родительском workout
                selectedEx.parentId = supersetEx.id;
                selectedEx.orderNum = exOrderNum++;
                selectedEx.save();
            }
        }

        // updateTableSection also clears the selection, which ends the selection mode through
        // updateActionMode.
        mAct.invalidateOptionsMenu(); // обновит меню в основной активности
        updateTableSection();
        ActiveWorkoutManager.INSTANCE.updateAllAsync(); // обновим другие виджеты
    }

    private void copySelectedExercises() {
        // Copies the selected rows in selection order; CopyPastManager keeps them until paste.
        List<Exercise> exercises = new ArrayList<>();
        List<Integer> indexes = mAdapter.getSelectedItems();
        for (int i = 0; i < indexes.size(); i++) {
            final Exercise exercise = mAdapter.getItem(indexes.get(i));
            exercises.add(exercise);
        }
        CopyPastManager.copyExercises(exercises);

        mAdapter.clearSelections();
        finishActionMode();
        Toast.makeText(mAct, R.string.msg_copied, Toast.LENGTH_SHORT).show();
        // Rebuilding the menu makes the paste item appear, because onPrepareOptionsMenu shows it
        // whenever CopyPastManager reports a copied exercise.
        mAct.invalidateOptionsMenu();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // With actionMode null, row taps open exercises again instead of toggling selection.
        actionMode = null;
        // чтобы при нажатии назад пользователь не увидел выделенных
        // пунктов -> сбросим выделения
        if (mAdapter.getSelectedItemCount() > 0) mAdapter.clearSelections();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.activity_cab_workout, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu was not changed here; updateActionMode sets item
        // visibility directly on actionMode's menu.
        return false;
    }



    //////////// ExerciseHolder.ActionListener ////////////////

    @Override
    public void OnItemClick(int position) {
        // Outside selection mode a tap opens the exercise; inside it, the tap toggles the row and
        // refreshes the title and items, which ends the mode when the last selection is removed.
        if (actionMode == null) {
            openExerciseActivity(position);
        } else {
            mAdapter.toggleSelection(position);
            updateActionMode();
        }
    }

    @Override
    public void OnItemLongClick(int position) {
        // A long press starts selection mode only once; later long presses just toggle their rows.
        if (actionMode == null) {
            actionMode = mAct.startSupportActionMode(this); // заг. экш мода + показ
        }
        mAdapter.toggleSelection(position);
        updateActionMode();
    }

    @Override
    public void OnImageClick(int position, long thExerciseId) {
        if (actionMode == null) {
            mAct.startActivity(ThExerciseActivity.getIntentForQuickView(mAct, thExerciseId, false));
        } else {
            OnItemClick(position);
        }
    }

    @Override
    public void OnItemDrag(WExerciseHolder holder) {
        // Dragging is allowed only outside selection mode. The order is marked as changed when the
        // drag starts, so a drop in the same place still leads to numbers being rewritten.
        if (actionMode == null) {
            mItemTouchHelper.startDrag(holder);
            mIsItemsOrderChanged = true;
        }
    }


    ////////// OPTIONS MENU //////////

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_workout, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Item visibility follows the workout state: unfinish, results and Google Fit only for a
        // workout finished in the past; finish only while it is in progress or overdue; start and
        // shift only for a planned workout not yet used; paste whenever something is copied.
        super.onPrepareOptionsMenu(menu);
        Workout.WorkoutState state = mWorkout.getState();
        menu.findItem(R.id.menu_unfinish).setVisible(state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST);
        menu.findItem(R.id.menu_finish).setVisible(
                state == Workout.WorkoutState.WORKOUT_IN_PROCESS
                        || state == Workout.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE);
        menu.findItem(R.id.menu_paste).setVisible(CopyPastManager.isAnyExerciseCopied());
        menu.findItem(R.id.menu_startPlanned).setVisible(state == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED);
        menu.findItem(R.id.menu_shiftInCalendar).setVisible(state == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED);
        menu.findItem(R.id.menu_showResults).setVisible(state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST);
        menu.findItem(R.id.menu_googleFitSection).setVisible(state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu action first writes the dragged order and stops the auto-forward countdown,
        // so neither runs against a changed workout.
        savePositionsIfNecessary();
        mAct.cancelAutoForward();

        final int itemId = item.getItemId();
        if (itemId == R.id.menu_finish) {
            FbManager.logEventSegment("workout_finished", "menu");
            showFinishWorkoutDialogAndCheckAds();
            return true;
        } else if (itemId == R.id.menu_unfinish) {
            // Reverting the finish redraws statistics and buttons, tells other widgets and the
            // host, and rebuilds the menu for the new state; the exercise list is left as it is.
            mWorkout.setUnfinished();
            ActiveWorkoutManager.INSTANCE.updateAllAsync(); // обновим другие виджеты
            updateStatisticSection();
            updateActionsSection();
            if (mWorkoutListener != null) mWorkoutListener.onWorkoutUnfinished(mWorkout);
            mAct.invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.menu_share_content) {
            FbManager.logEvent("workoutContent_share");
            // The shared text is the workout content followed by a newline and ConfigManager's
            // getLand string; the chooser opens only if checkIntent accepts the intent.
            Intent sendMsgIntent = IntentUtils.getSendMsgIntent(mWorkout.getContentAsText()
                    .append("\n")
                    .append(ConfigManager.INSTANCE.getLand())
                    .toString());
            if (mAct.checkIntent(sendMsgIntent)) {
                startActivity(Intent.createChooser(sendMsgIntent, getString(R.string.action_shareLinkShort)));
            }
            return true;
        } else if (itemId == R.id.menu_delete) {
            mAct.showDeleteDialog(() -> {
                // The workout is deleted only after confirmation, and the host receives just its
                // id since the object no longer has a stored record.
                WorkoutManager.get().delete(mWorkout);
                if (mWorkoutListener != null) mWorkoutListener.onWorkoutDeleted(mWorkout._id);
            });
            return true;
        } else if (itemId == R.id.menu_repeatWorkout) {
            if (mWorkoutListener != null) mWorkoutListener.onWorkoutRepeatClick(mWorkout);
            return true;
        } else if (itemId == R.id.menu_analyzeMuscles) {
            List<Long> allTExerciseIds = new ArrayList<>();
            List<Long> finishedTExerciseIds = new ArrayList<>();
            // Collects handbook exercise ids of the straight exercises, plus those of the finished
            // ones. The choice dialog appears only when some but not all are finished; for example
            // 5 in all with 3 finished asks, while 5 of 5 or 0 of 5 analyzes all directly.
            for (WExercise wExercise : mWorkout.getStraightExercises()) {
                long thExerciseId = wExercise.getThExercise().id;
                allTExerciseIds.add(thExerciseId);
                if (wExercise.getState() == WExercise.WExerciseState.WEXERCISE_FINISHED) {
                    finishedTExerciseIds.add(thExerciseId);
                }
            }
            if (allTExerciseIds.size() != finishedTExerciseIds.size() && finishedTExerciseIds.size() != 0) {
                showSwitchAnalyzingMuscleGroupDialog(allTExerciseIds, finishedTExerciseIds);
            } else {
                startAnalyzeMuscleActivity(allTExerciseIds);
            }
            return true;
        } else if (itemId == R.id.menu_settings) {
            startActivity(PreferencesActivity.getStartIntent(mAct, "pref_training"));
            return true;
        } else if (itemId == R.id.menu_paste) {
            // Pasted exercises get order numbers from the current time in ms, far above the
            // 1-based numbers savePositionsIfNecessary writes. Each parent is added before its
            // children, so a child can take the parent's id as its parentId; children keep their
            // own order numbers.
            long exOrderNum = System.currentTimeMillis();
            for (Exercise exercise : CopyPastManager.getCopiedExercise()) {
                exercise.orderNum = exOrderNum++;
                mWorkout.addExercise(exercise);
                if (exercise.hasChild) {
                    for (Exercise childEx : exercise.cachedChildExercises) {
                        childEx.parentId = exercise.id;
                        mWorkout.addExercise(childEx);
                    }
                }
            }
            updateTableSection();
            return true;
        } else if (itemId == R.id.menu_startPlanned) {
            showStartPlannedWorkoutDialog();
            return true;
        } else if (itemId == R.id.menu_addToGoogleFit) {
            doGoogleFit(true);
            return true;
        } else if (itemId == R.id.menu_removeFromGoogleFit) {
            doGoogleFit(false);
            return true;
        } else if (itemId == R.id.menu_showResults) {
            startActivity(WorkoutResultsActivity.getStartIntent(mAct, mWorkout._id, false));
            return true;
        } else if (itemId == R.id.menu_shiftInCalendar) {
            showShiftInCalendarDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showShiftInCalendarDialog() {
        View view = View.inflate(mAct, R.layout.dialog_shift_workout, null);
        final TextInputLayout tilDaysOffset = view.findViewById(R.id.til_daysOffset);
        final EditText etDaysOffset = view.findViewById(R.id.et_daysOffset);
        final CheckBox cbAlsoNext = view.findViewById(R.id.cb_alsoNext);
        etDaysOffset.requestFocus();

        // The positive button is created with no listener and replaced in setOnShowListener, so a
        // bad entry shows an error and leaves the dialog open instead of closing it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct);
        builder.setView(view);
        builder.setTitle(R.string.workout_shiftInCalendar_title);
        builder.setPositiveButton(R.string.action_execute, null);
        builder.setNegativeButton(R.string.action_cancel, null);
        final AlertDialog dialog = builder.create();
        // свой обработчик, чтобы диалог не закрывался при ошибке ввода
        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    // Empty text and text that does not parse as an int both show the same error;
                    // a signed value such as -3 parses and is passed on as it is.
                    if (etDaysOffset.getText().toString().equals("")) {
                        tilDaysOffset.setError(getString(R.string.error_noValueInput));
                        return;
                    }
                    int daysOffset;
                    try {
                        daysOffset = Integer.parseInt(etDaysOffset.getText().toString());
                    } catch (NumberFormatException e) {
                        tilDaysOffset.setError(getString(R.string.error_noValueInput));
                        return;
                    }
                    // The checkbox state is passed along with the offset, and the returned count
                    // of shifted workouts is shown in the toast before the workout is reloaded.
                    int shiftedAmount = WorkoutManager.get()
                            .shiftPlannedWorkoutsInCalendar(mWorkout, daysOffset, cbAlsoNext.isChecked());
                    Toast.makeText(mAct,
                            getString(R.string.workout_shiftInCalendar_msg, shiftedAmount),
                            Toast.LENGTH_SHORT).show();
                    fullUpdateOnWorkoutChanged();
                    dialog.dismiss();
                }));
        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the keyboard open for the focused offset field as soon as the dialog appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    private void doGoogleFit(boolean isAdd) {
        // Every Google Fit step starts with a connection; if it fails, only an error toast is
        // shown. Otherwise isAdd chooses between pushing and removing this workout's session, and
        // both report the result in a toast.
        GoogleApiManager.get().fitConnect(mAct, isConnected -> {
            if (!isConnected) {
                Toast.makeText(mAct, R.string.error_error2, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isAdd) {
                GoogleApiManager.get().pushSessionToFit(mWorkout, isSuccess ->
                        Toast.makeText(mAct, isSuccess ? R.string.msg_done : R.string.error_error2,
                                Toast.LENGTH_SHORT).show());
            } else {
                GoogleApiManager.get().removeSessionFromFit(mWorkout, isSuccess ->
                        Toast.makeText(mAct, isSuccess ? R.string.msg_done : R.string.error_error2,
                                Toast.LENGTH_SHORT).show());
            }
        });
    }


    ///////////

    private void openExerciseActivity(int position) {
        // The position is stored before any dialog, because the superset dialogs read their row
        // back through mLastClickedItemPos when a button is pressed.
        mLastClickedItemPos = position;

        WExercise wExercise = mAdapter.getItem(mLastClickedItemPos);
        // A superset with no children offers deletion and one with a single child offers
        // conversion; both stop here. Plain rows and supersets with two or more children open
        // WExerciseActivity, whose result returns under REQUEST_EXERCISE_ACTION_PERFORMING.
        if (wExercise.hasChild){
            int exNum = wExercise.getChildExercisesCached().size();
            if (exNum == 0){
                showEmptySupersetHintDialog();
                return;
            } else if (exNum == 1){
                showSingleExerciseInSupersetDialog();
                return;
            }
        }

        Intent intent = new Intent(mAct, WExerciseActivity.class);
        intent.putExtra("exercise_id", wExercise.id);
        startActivityForResult(intent, REQUEST_EXERCISE_ACTION_PERFORMING);
    }

    private void showSingleExerciseInSupersetDialog() {
        new MaterialAlertDialogBuilder(mAct)
                .setMessage(R.string.superset_transformToSingle_msg)
                .setNeutralButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.superset_transform_action, (dialog, which) -> {
                    // The only child takes the superset's place: parentId -1 makes it a top-level
                    // row, and it copies the superset's order number and its three rest times. It
                    // is saved before the superset is deleted, so it does not go with the
                    // superset.
                    WExercise wExercise =  mAdapter.getItem(mLastClickedItemPos);
                    WExercise wChildExercise = wExercise.getChildWExercises().get(0); // единственное упражнение в суперсете
                    wChildExercise.parentId = -1;
                    wChildExercise.orderNum = (wExercise.orderNum);
                    wChildExercise.restAfterWorking = wExercise.restAfterWorking;
                    wChildExercise.restAfterWarming = wExercise.restAfterWarming;
                    wChildExercise.restAfterExercise = wExercise.restAfterExercise;
                    wChildExercise.save();
                    wExercise.getOwner().deleteExercise(wExercise); // суперсет больше не нужен
                    ActiveWorkoutManager.INSTANCE.updateAllAsync(); // обновим другие виджеты
                    updateTableSection();
                })
                .setNegativeButton(R.string.action_later, (dialog, which) -> {
                    // Later keeps the one-child superset and opens it as it is, in the same way as
                    // openExerciseActivity.
                    WExercise wExercise = mAdapter.getItem(mLastClickedItemPos);
                    Intent intent = new Intent(mAct, WExerciseActivity.class);
                    intent.putExtra("exercise_id", wExercise.id); // сами вложенные в суперсет упражнения откроются в WExAct
                    startActivityForResult(intent, REQUEST_EXERCISE_ACTION_PERFORMING);
                })
                .show();
    }

    private void showEmptySupersetHintDialog() {
        new MaterialAlertDialogBuilder(mAct)
                .setMessage(R.string.superset_deleteEmpty_msg)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.action_delete, (dialog, which) -> {
                    // Removes the empty superset through its owner, then refreshes other widgets
                    // and the table.
                    WExercise wExercise =  mAdapter.getItem(mLastClickedItemPos);
                    wExercise.getOwner().deleteExercise(wExercise); // суперсет больше не нужен
                    ActiveWorkoutManager.INSTANCE.updateAllAsync(); // обновим другие виджеты
                    updateTableSection();
                })
                .show();
    }

    ////////////

    private void showForgetFinishDialog() {
        // OK silences the reminder for this fragment only, while the other button also saves the
        // preference, so later views skip checkIfForgetFinish.
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.workout_finishAdvice_title)
                .setMessage(R.string.workout_dontForgetFinish_msg)
                .setIcon(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_flag))
                .setPositiveButton(R.string.action_ok, (dialog, which)
                        -> mIsCheckIfForgetFinish = false)
                .setNegativeButton(R.string.action_gotItDontRemind, (dialog, which) ->
                {
                    mIsCheckIfForgetFinish = false;
                    PrefManager.get().save("isCheckIfForgetFinish", false);
                })
                .show();
    }

    private void checkAutoForward() {
        // Looks for the first row from the top in the WEXERCISE_OTHER state; for rows [finished,
        // in progress, other, other] the index is 2. If no row matches, nothing happens.
        if (!mIsAutoForward) return;

        int index = -1;
        for (int i = 0; i < mAdapter.getRealItemCount(); i++) {
            WExercise wExercise = mAdapter.getItems().get(i);
            if (wExercise.getState() == WExercise.WExerciseState.WEXERCISE_OTHER) {
                index = i;
                break;
            }
        }
        if (index == -1) return;

        // A delay of 0 opens that row at once; otherwise the index is copied to a final local so
        // the snackbar action can capture it.
        if (mAutoForwardDelayInSec == 0) {
            openExerciseActivity(index);
            return;
        }

        final int autoForwardIndex = index;
        mAct.showAutoActionSnackbar(
                getString(R.string.exercise_autoforward_msg), mAutoForwardDelayInSec,
                () -> openExerciseActivity(autoForwardIndex));
    }


    // #################################################################
    // #######################      SEC UPDATE      ####################
    // #################################################################

    // ######      DESCRIPTION      #######################################
    private void initDescriptionSection(View view) {
        mTvDateTime = view.findViewById(R.id.tv_dateTime);
        mTvName = view.findViewById(R.id.tv_name);
        mTvLandmark = view.findViewById(R.id.tv_landmark);
        // A tap on the header opens the workout info screen; its result arrives as
        // REQUEST_WORKOUT_ACTION_INFO and reloads the workout through fullUpdateOnWorkoutChanged.
        view.findViewById(R.id.ll_infoArea).setOnClickListener(v ->
                startActivityForResult(
                        WorkoutInfoAeActivity.getStartIntent(mAct, mWorkout._id, -1),
                        REQUEST_WORKOUT_ACTION_INFO));
    }

    private void updateDescriptionSection() {
        // The date line combines the workout colour with its formatted start time through
        // MyLib.getDotVal.
        mTvDateTime.setText(MyLib.getDotVal(mWorkout.color, DateUtils.getMyDateTime2(mAct, mWorkout.startDateTime)));

        // The name row is hidden for both null and empty names, and the landmark row depends only
        // on isLandmarkExists.
        if (TextUtils.isEmpty(mWorkout.name)) {
            mTvName.setVisibility(View.GONE);
        } else {
            mTvName.setVisibility(View.VISIBLE);
            mTvName.setText(mWorkout.name);
        }
        if (mWorkout.isLandmarkExists()) {
            mTvLandmark.setVisibility(View.VISIBLE);
            mTvLandmark.setText(mWorkout.landmark);
        } else {
            mTvLandmark.setVisibility(View.GONE);
        }
    }


    // ####### STAT #####################
    private void initStatisticSection(View view) {
        mLlStatSection = view.findViewById(R.id.ll_statSection);
        mTrDuration = view.findViewById(R.id.tr_durationRow);
        mTrTonnage = view.findViewById(R.id.tr_tonnageRow);
        mTrDistance = view.findViewById(R.id.tr_distanceRow);
        mTrIntensity = view.findViewById(R.id.tr_intensityRow);
        mTrEffort = view.findViewById(R.id.tr_effortRow);
        mTrPulseAndCalories = view.findViewById(R.id.tr_pulseAndCaloriesRow);
        mTvDuration = view.findViewById(R.id.tvDuration);
        mTvTonnage = view.findViewById(R.id.tvTonnage);
        mTvDistance = view.findViewById(R.id.tvDistance);
        mTvIntensity = view.findViewById(R.id.tvIntensity);
        mTvEffort = view.findViewById(R.id.tvEffort);
        mTvEsr = view.findViewById(R.id.tv_esr);
        mTvPulseAndCalories = view.findViewById(R.id.tv_pulseAndCalories);

        // Stops a pending auto-forward before opening the statistics menu, as the other section
        // taps do.
        view.findViewById(R.id.ibStatisticsMore).setOnClickListener(v ->
        {
            mAct.cancelAutoForward();
            showStatPopupMenu(v);
        });
    }

    private void updateStatisticSection() {
        // Every row is hidden first and shown again only when its condition holds, so repeated
        // calls after the data changes always leave the right rows visible.
        Workout.WorkoutState state = mWorkout.getState();

        mTrDuration.setVisibility(View.GONE);
        // Duration is shown only for a workout finished in the past whose result duration is
        // accepted.
        if (state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST
                && mWorkout.isResultDurationAcceptable()) {
            mTrDuration.setVisibility(View.VISIBLE);
            String durationStr = DateUtils.getFormattedTimeByMillis(mWorkout.getResultDuration());
            mTvDuration.setText(durationStr);
        }

        // аргументы ниже - коды единиц измерения (метрическая / имперская система)
        mTrTonnage.setVisibility(View.GONE);
        mTrIntensity.setVisibility(View.GONE);
        // Tonnage and intensity share one condition, so they appear or hide together; each formats
        // its value with one of two codes chosen by whether the locale uses the metric system.
        if (state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST
                && mWorkout.getSavedStat_tonnage(0) > 0) {
            mTrTonnage.setVisibility(View.VISIBLE);
            String tonnageValStr = mWorkout.getSavedStat_tonnage_unit(
                    LocaleManager.getInstance().isMetricSystem() ? 2 : 3);
            mTvTonnage.setText(tonnageValStr);

            mTrIntensity.setVisibility(View.VISIBLE);
            String intensityValStr = mWorkout.get_intensity_unit(
                    LocaleManager.getInstance().isMetricSystem() ? 22 : 23);
            mTvIntensity.setText(intensityValStr);
        }

        mTrDistance.setVisibility(View.GONE);
        // Unlike tonnage, distance is shown whenever a positive distance is saved, whatever the
        // workout state.
        if (mWorkout.getSavedStat_distance(0) > 0) {
            mTrDistance.setVisibility(View.VISIBLE);
            String distanceStr = mWorkout.getSavedStat_distance_unit(LocaleManager.getInstance().isMetricSystem() ? 13 : 15);
            mTvDistance.setText(distanceStr);
        }

        // One line of exercise, set and rep counts, formatted with the default locale's digits.
        String esrStr = String.format(Locale.getDefault(), "%1$d / %2$d / %3$d",
                mWorkout.getSavedStat_exercises(),
                mWorkout.getSavedStat_sets(),
                mWorkout.getSavedStat_reps());
        mTvEsr.setText(esrStr);

        // pulse & calories
        mTrPulseAndCalories.setVisibility(View.GONE);
        // The row appears when either value is zero or more, and a negative value shows as "-";
        // for example, pulse 130 with calories -1 gives the pulse as formatted by MyLib.getWLN,
        // then " / -".
        if (mWorkout.getSavedStat_avgPulse() >= 0 || mWorkout.getSavedStat_calories() >= 0) {
            mTrPulseAndCalories.setVisibility(View.VISIBLE);
            String pulseStr = mWorkout.getSavedStat_avgPulse() >= 0 ? MyLib.getWLN(mWorkout.getSavedStat_avgPulse()) : "-";
            String caloriesStr = mWorkout.getSavedStat_calories() >= 0 ? MyLib.getWLN(mWorkout.getSavedStat_calories()) : "-";
            mTvPulseAndCalories.setText(String.format("%s / %s", pulseStr, caloriesStr));
        }

        mTrEffort.setVisibility(View.GONE);
        // A saved effort of 0 hides the row; for example, 75 is shown as "75%", styled by
        // MySwitcher using the automatic average effort.
        int effortVal = mWorkout.getSavedStat_effort_from0to100();
        if (effortVal != 0) {
            mTrEffort.setVisibility(View.VISIBLE);
            String effortStr = effortVal + "%";
            mTvEffort.setText(MySwitcher.getSpannableEffort(mAct, mWorkout.getSavedStat_avgEffortAuto(), effortStr));
        }
    }


    // ######## COMMENT #################
    private void initCommentSection(View view) {
        mTvComment = view.findViewById(R.id.tv_comment);
        mIbCommentMenu = view.findViewById(R.id.ib_commentMenu);
        // A tap on the text opens the host's edit dialog with the current comment, and the edited
        // text goes to applyNewComment.
        mTvComment.setOnClickListener(v ->
        {
            mAct.cancelAutoForward();
            mAct.showCommentDialog(mTvComment.getText().toString(), this::applyNewComment);
        });
        mIbCommentMenu.setOnClickListener(this::showPopupMenu);
        // Choosing a stored comment goes through CommentActivity; its result is applied in
        // onActivityResult under REQUEST_COMMENT_CHOOSING.
        view.findViewById(R.id.tv_chooseComment).setOnClickListener(v ->
        {
            mAct.cancelAutoForward();
            startActivityForResult(
                    CommentActivity.getIntent(mAct, mTvComment.getText().toString(), CommentActivity.TYPE_WORKOUT_COMMENT),
                    REQUEST_COMMENT_CHOOSING);
        });
    }

    private void applyNewComment(String newCommentText) {
        // Saves first, then redraws and notifies the host; a null value clears the comment.
        mWorkout.comment = newCommentText;
        mWorkout.save();
        updateCommentSection();
        if (mWorkoutListener != null) mWorkoutListener.onWorkoutEdited(mWorkout);
    }

    private void updateCommentSection() {
        // A null comment is shown as empty text, and the menu button is shown only when there is a
        // comment to clear.
        mTvComment.setText(mWorkout.comment == null ? "" : mWorkout.comment);
        mIbCommentMenu.setVisibility(TextUtils.isEmpty(mWorkout.comment) ? View.GONE : View.VISIBLE);
    }

    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(mAct, v, Gravity.RIGHT);
        popup.inflate(R.menu.pm_comment);
        popup.setOnMenuItemClickListener(item ->
        {
            // Clear is the only handled item, and it passes null to applyNewComment.
            if (item.getItemId() == R.id.menu_clear) {
                applyNewComment(null);
                return true;
            }
            return false;
        });
        popup.show();
    }

    ////// ACTIONS /////////////////
    private void initActionsSection(View view) {
        mLlActionsSection = view.findViewById(R.id.ll_actionsSection);
        mBtnFinish = view.findViewById(R.id.btn_finish);
        // The finish button logs its source as "button", while the menu item logs "menu", and then
        // goes through the same dialog.
        mBtnFinish.setOnClickListener(v -> {
            FbManager.logEventSegment("workout_finished", "button");
            mAct.cancelAutoForward();
            showFinishWorkoutDialogAndCheckAds();
        });
        mBtnStartPlanned = view.findViewById(R.id.btn_startPlanned);
        // Writes any dragged order before the start dialog, so the new workout is created from the
        // saved order.
        mBtnStartPlanned.setOnClickListener(view1 -> {
            savePositionsIfNecessary();
            showStartPlannedWorkoutDialog();
        });
    }

    private void updateActionsSection() {
        Workout.WorkoutState state = mWorkout.getState();
        // Finish is shown while the workout is in progress or overdue and start only while it is
        // planned and unused; the section hides when neither is shown.
        boolean isShowFinish = (state == Workout.WorkoutState.WORKOUT_IN_PROCESS)
                || (state == Workout.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE);
        mBtnFinish.setVisibility(isShowFinish ? View.VISIBLE : View.GONE);
        boolean isShowStartPlanned = (state == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED);
        mBtnStartPlanned.setVisibility(isShowStartPlanned ? View.VISIBLE : View.GONE);
        mLlActionsSection.setVisibility(isShowFinish || isShowStartPlanned ? View.VISIBLE : View.GONE);
    }

    ///////////

    private void showStatPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(mAct, v, Gravity.RIGHT);
        popup.inflate(R.menu.pm_training_stat);
        // The edit item is shown only for a workout finished in the past.
        popup.getMenu().findItem(R.id.menu_edit).setVisible(
                mWorkout.getState() == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST);
        popup.setOnMenuItemClickListener(menuItem ->
        {
            final int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_recalcTrainStat) {
                // Recalculates each finished root exercise, then the workout, then redraws the
                // table and statistics and notifies the host.
                for (WExercise wExercise : mWorkout.getRootExercises())
                    if (wExercise.getState() == WExercise.WExerciseState.WEXERCISE_FINISHED)
                        wExercise.calcAndSaveStatistic();
                mWorkout.calcAndSaveStatistic();
                updateTableSection();
                updateStatisticSection();
                if (mWorkoutListener != null) mWorkoutListener.onWorkoutEdited(mWorkout);
                return true;
            } else if (itemId == R.id.menu_edit) {
                startActivity(WorkoutResultsActivity.getStartIntent(mAct, mWorkout._id, false));
                return true;
            }
            return false;
        });
        popup.show();
    }

    private void showFinishWorkoutDialogAndCheckAds() {
        // The ad is requested once per fragment, and only if the ad manager allows it for the
        // after-workout setting from ConfigManager; it is loaded before the dialog so it can be
        // shown after finishing.
        if (!mShowInterstitialOnFinish
                && AdManagerAppodeal.isInterstitialAllowed(ConfigManager.INSTANCE.getAfterWorkout())) {
            mShowInterstitialOnFinish = true;
            AdManagerAppodeal.INSTANCE.loadInterstitial(mAct);
        }

        new MaterialAlertDialogBuilder(mAct)
                .setMessage(R.string.workout_finish_msg)
                .setPositiveButton(R.string.action_finish, (dialog, which) ->
                {
                    final long nowInMs = System.currentTimeMillis();
                    Set lastSet = mWorkout.getLastAddedSet();
                    // If the last set ended more than 10 minutes ago, the user picks the finish
                    // time. Example: now 18:30 with the last set at 18:05 is 25 minutes, so a
                    // warning is shown; at 18:25 the workout finishes at once at 18:30. With no
                    // set at all it finishes now.
                    if (lastSet != null && (nowInMs - lastSet.finishDateTime) > TimeUnit.MINUTES.toMillis(10))
                        showDurationWarningDialog(nowInMs, lastSet.finishDateTime);
                    else
                        finishWorkout(nowInMs);
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void showDurationWarningDialog(long nowInMs, long finishDateTimeLastSet) {
        String nowStr = DateUtils.getMyTime(mAct, nowInMs);
        // The last-set time shows only the clock time on the same day as now, and the full date
        // and time otherwise. The buttons carry the two quoted times: positive finishes at now,
        // negative at the last set's end.
        String finishDateTimeLastSetStr = DateUtils.isSameDay(nowInMs, finishDateTimeLastSet) ?
                DateUtils.getMyTime(mAct, finishDateTimeLastSet) :
                DateUtils.getMyDateTime1(mAct, finishDateTimeLastSet);
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.workout_durationWarning_title)
                .setMessage(R.string.workout_durationWarning_msg)
                .setPositiveButton("\"" + nowStr + "\"",
                        (dialog, which) -> finishWorkout(nowInMs))
                .setNegativeButton("\"" + finishDateTimeLastSetStr + "\"",
                        (dialog, which) -> finishWorkout(finishDateTimeLastSet))
                .setNeutralButton(R.string.action_cancel, null)
                .show();
    }

    private void finishWorkout(long finishDateTime) {
        // закрываем открытые упр-я
        for (WExercise wExercise : mWorkout.getRootExercises()) {
            WExercise.WExerciseState exState = wExercise.getState();
            if (exState == WExercise.WExerciseState.WEXERCISE_IN_PROCESS
                    || exState == WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE) {
                Set lastSet = wExercise.getLastSet();
                wExercise.setFinished(lastSet.finishDateTime);
            }
        }

        // A failure while finishing or computing statistics is logged and shown as a toast, but
        // the volume check, milestone events, host callback and ad below still run.
        try {
            // закрываем тренировку
            mWorkout.setFinished(finishDateTime);

            // пересчитываем статистику.
            // запускается расчет статистики вложенных упр-й
            mWorkout.calcAndSaveStatistic();
        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(mAct, R.string.error_error2, Toast.LENGTH_SHORT).show();
        }

        ActiveWorkoutManager.INSTANCE.checkVolumeAfterWorkout();

        fixEventsAsync();

        if (mWorkoutListener != null) mWorkoutListener.onWorkoutFinished(mWorkout);
        // The ad is shown only if showFinishWorkoutDialogAndCheckAds loaded one earlier in this
        // fragment.
        if (mShowInterstitialOnFinish) AdManagerAppodeal.showInterstitial(mAct);
    }

    private void fixEventsAsync() {
        // The count is read on a background thread, off the main thread. Every milestone reached
        // is logged again on each finish; for example, 12 finished workouts log the 3, 5 and 10
        // events.
        new Thread(() -> {
            int amount = WorkoutManager.get().getFinishedWorkoutsAmount();
            if (amount >= 3) FbManager.logEvent("workout_finished_3");
            if (amount >= 5) FbManager.logEvent("workout_finished_5");
            if (amount >= 10) FbManager.logEvent("workout_finished_10");
            if (amount >= 50) FbManager.logEvent("workout_finished_50");
            if (amount >= 100) FbManager.logEvent("workout_finished_100");
            if (amount >= 500) FbManager.logEvent("workout_finished_500");
            if (amount >= 1000) FbManager.logEvent("workout_finished_1000");
        }).start();
    }


    private void showSwitchAnalyzingMuscleGroupDialog(List<Long> allTExerciseIds,
                                                      List<Long> finishedTExerciseIds) {
        CharSequence[] items = new CharSequence[2];
        items[0] = getString(R.string.workout_analyzeAll_msg);
        items[1] = getString(R.string.workout_analyzeFinished_msg);
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.workout_analyze_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setItems(items, (dialog, item) ->
                {
                    // Item 0 analyzes all exercises and item 1 only the finished ones; the dialog
                    // is then cancelled.
                    switch (item) {
                        case 0:
                            startAnalyzeMuscleActivity(allTExerciseIds);
                            break;
                        case 1:
                            startAnalyzeMuscleActivity(finishedTExerciseIds);
                            break;
                    }
                    dialog.cancel();
                })
                .show();
    }

    private void startAnalyzeMuscleActivity(List<Long> tExerciseIds) {
        // Copies the boxed ids into a long array for the intent. The third argument allows the
        // full view when the app has full access or ConfigManager permits it, and the title
        // carries the workout's start date.
        if (tExerciseIds == null) return;
        long[] thExIds = new long[tExerciseIds.size()];
        int i = 0;
        for (Long thExId : tExerciseIds) thExIds[i++] = thExId;

        startActivity(MuscleAnalyzeActivity.getIntent(
                mAct,
                thExIds,
                mApp.isFullAccess() || ConfigManager.INSTANCE.getAllowBackView(),
                getString(R.string.workout_analyzeMuscles_title, DateUtils.getMyDate1(mAct, mWorkout.startDateTime))));
    }

    private void showStartPlannedWorkoutDialog() {
        new MaterialAlertDialogBuilder(mAct)
                .setMessage(R.string.workout_startPlanned_msg)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.workout_start_action, (dialog, which) ->
                {
                    // Starting creates a new Workout from the planned one and hands it to the
                    // host; this fragment keeps showing the planned workout.
                    Workout workout = WorkoutManager.get().createWorkoutByPlanned(mWorkout);
                    ActiveWorkoutManager.INSTANCE.updateAllAsync(); // обновим другие виджеты
                    ActiveWorkoutManager.INSTANCE.checkVolumeBeforeWorkout();

                    if (mWorkoutListener != null) mWorkoutListener.onWorkoutStartedByPlanned(workout);
                })
                .show();
    }

    // #################################################################
    // #########################      TABLE      #######################
    // #################################################################

    private void initTableSection(View view) {
        // The adapter reports taps, long presses and drags to this fragment; the hide-images mode
        // comes from the preference read in onCreateView.
        mAdapter = new WExercisesAdapter(mAct);
        mAdapter.setHideImagesMode(mIsHideImages);
        mAdapter.setActionListener(this);

        mRvItems = view.findViewById(R.id.rv_items);
        mRvItems.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems.setAdapter(mAdapter);
        ViewCompat.setNestedScrollingEnabled(mRvItems, false);

        // The touch helper works through the adapter; row drags are started from OnItemDrag
        // through mItemTouchHelper.startDrag.
        ItemTouchHelper.Callback itemTouchHelperCallback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mRvItems);

        mLlHint = view.findViewById(R.id.ll_hintRoot);
        // The hint area, shown only while the list is empty, stops auto-forward and explains the
        // screen.
        mLlHint.setOnClickListener(v ->
        {
            mAct.cancelAutoForward();
            mAct.showHintDialog(getString(R.string.workout_screenDescription2_hint));
        });
    }

    private void updateTableSection() {
        updateListSmart();
        // getRealItemCount, not the adapter's item count, decides the hint, so the hint appears
        // only when there are no exercises.
        mLlHint.setVisibility(mAdapter.getRealItemCount() == 0 ? View.VISIBLE : View.GONE);

        // сбрасываем выделения, экшн мод при этом закроется
        if (mAdapter.getSelectedItemCount() > 0) {
            // Selections are cleared without notifying, then updateActionMode sees a count of 0
            // and ends selection mode; this relies on rows being selected only while actionMode
            // exists.
            mAdapter.clearSelectionsWithoutNotifying();
            updateActionMode();
        }
    }

    private void updateListSmart() {
        // The diff must be computed against the adapter's old list before setItemsNoNotify
        // replaces it; otherwise the new list would be compared with itself and no change would be
        // shown.
        List<WExercise> newItems = mWorkout.getRootExercisesSmart();

        // вычисляем изменения, которые нужно вынести на UI
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new WExerciseDiffUtilCallback(mAdapter.getItems(), newItems));

        // обновляем данные в адаптере
        mAdapter.setItemsNoNotify(newItems);

        // обновляем UI
        MyLib.smartDispatchUpdatesTo(mRvItems, diffResult, mAdapter);
    }

    private void updateActionMode() {
        // Requires actionMode to be non-null. The title is the selected count, edit shows only for
        // exactly one row and combining only for two or more, and a count of 0 ends the mode.
        String title = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
        actionMode.getMenu().findItem(R.id.menu_edit).setVisible(mAdapter.getSelectedItemCount() == 1);
        actionMode.getMenu().findItem(R.id.menu_combineToSuperset).setVisible(mAdapter.getSelectedItemCount() > 1);
        if (mAdapter.getSelectedItemCount() == 0) finishActionMode();
    }

    @Override
    public int getFabImageResource() {
        // Icon for the host's floating button, whose tap arrives in onFabClicked to add an
        // exercise.
        return R.drawable.ic_add_white_24dp;
    }


    // #######################################################################
    // #########################      INTERFACE      #########################
    // #######################################################################

    public interface WorkoutListener {
        void onWorkoutEdited(Workout editedWorkout);
        void onWorkoutRepeatClick(Workout workout);
        void onWorkoutDeleted(long workoutId);
        void onWorkoutUnfinished(Workout workout);
        void onWExerciseDeleted(long wExerciseId);
        void onWorkoutFinished(Workout workout);
        void onWorkoutStartedByPlanned(Workout newWorkout);
    }
}
