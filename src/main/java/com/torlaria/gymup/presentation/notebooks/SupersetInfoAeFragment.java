/*
 * Shows and edits one superset: its child exercises in a list that can be reordered and
 * multi-selected, plus three rest durations. onCreateView loads the superset and its owner from
 * the fragment arguments, then builds the list and rest views and fills them. A tap opens
 * ExerciseActivity for a result, a long press starts an action mode for delete, copy or extract,
 * and a drag marks the order as changed. Rest edits only change the in-memory Exercise and set
 * mIsExerciseEdited, and onPause then persists order and exercise. Each change is reported through
 * the optional ExerciseListener.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.CopyPastManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.ExerciseOwnerInterface;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback;
import com.torlaria.gymup.presentation.notebooks.program.SupersetExerciseDiffUtilCallback;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the adapter's ActionListener for taps, long presses and drags, and as the ActionMode
 * callback for the selection bar it starts itself.
 */
public class SupersetInfoAeFragment extends MyFragment implements ExerciseHolder.ActionListener, ActionMode.Callback {
    /**
     * Request code for every ExerciseActivity launch here, both add and edit. onActivityResult
     * matches only this code.
     */
    private final int REQUEST_EXERCISE_ACTION = 1;
    private static final String ARGUMENT_ENTITY_TYPE = "entity_type"; //uses when Create exercise
    /**
     * Argument value that loads the superset with owner 1, which later selects the day-level
     * ExerciseActivity types.
     */
    private static final int ENTITY_TYPE_DAY_EXERCISE = 2;
    /**
     * Argument value that loads the superset with owner 2, which later selects the workout-level
     * ExerciseActivity types.
     */
    private static final int ENTITY_TYPE_WORKOUT_EXERCISE = 5;
    private static final String ARGUMENT_ENTITY_ID = "entity_id"; //= superExId

    private boolean mIsItemsOrderChanged = false; //нужно ли сохранить новый порядок элементов
    private boolean mIsExerciseEdited = false; //можно ли сохранить   edited exercise
    private int mLastClickedItemPos = -1; // для активити результата
    private Exercise mExercise; //the current superset

    private ExerciseOwnerInterface mExerciseOwner; //owner for the superset
    private ExercisesAdapter mAdapter; //адаптер для данных (dayEx и workoutEx)
    private RecyclerView mRvItems;
    private ItemTouchHelper mItemTouchHelper;   // Drag & Drop
    private ExerciseListener mExerciseListener;
    private LinearLayout mLlHint;
    // rest
    private ImageButton mIbRestTimesMore;
    private TextView mTvRestAfterWarming;
    private TextView mTvRestAfterWorking;
    private TextView mTvRestAfterExercise;

    public interface ExerciseListener {
        /**
         * Called when unit deleted
         */
        void onExerciseDeleted(Exercise deletedEx);

        /**
         * Called when unit is edited
         */
        void onExerciseEdited(Exercise editedEx);

        /**
         * Called when superset is divided.
         */
        void onSupersetDivided(Exercise superset);

        /**
         * Called when superset destroyed (this can be one single process - to divide all superset's elements or delete superset itself).
         */
        void onSupersetDestroyed(Exercise superset);
    }


    /**
     * Packs the id and the type into the arguments that onCreateView reads back. Only types 2 and
     * 5 are handled there.
     */
    public static SupersetInfoAeFragment newInstance(long exerciseId, int exerciseType) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ENTITY_TYPE, exerciseType);
        args.putLong(ARGUMENT_ENTITY_ID, exerciseId);

        SupersetInfoAeFragment fragment = new SupersetInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Отсылать создавшей активити результат.
     */
    public void setExerciseListener(ExerciseListener l) {
        // Every call site checks for null before notifying, so the fragment also works with no
        // listener set.
        mExerciseListener = l;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_superset, container, false);

        int exerciseType;
        // -1 is the fallback when the arguments or keys are absent.
        long exerciseId = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            exerciseType = bundle.getInt(ARGUMENT_ENTITY_TYPE, -1);
            exerciseId = bundle.getLong(ARGUMENT_ENTITY_ID, -1);
        } else {
            exerciseType = -1;
        }

        // Type 2 loads the superset with owner 1 and type 5 with owner 2. The owner object is
        // taken from the loaded exercise, and deletions and extractions go through it.
        try {
            if (exerciseType == ENTITY_TYPE_DAY_EXERCISE) {
                mExercise = new Exercise(exerciseId, 1);
                mExerciseOwner = mExercise.getAbstractOwner();
            } else if (exerciseType == ENTITY_TYPE_WORKOUT_EXERCISE) {
                mExercise = new Exercise(exerciseId, 2);
                mExerciseOwner = mExercise.getAbstractOwner();
            }
        } catch (NoEntityException e) {
            // If the entity no longer exists, the error is logged and the activity handles it. No
            // view is returned.
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        TextView tvRestAfterWarmingT = view.findViewById(R.id.tv_restAfterWarmingTitle);
        TextView tvRestAfterWorkingT = view.findViewById(R.id.tv_restAfterWorkingTitle);
        TextView tvRestAfterExerciseT = view.findViewById(R.id.tv_restAfterExerciseTitle);
        tvRestAfterWarmingT.setText(R.string.superset_afterWarming_msg);
        tvRestAfterWorkingT.setText(R.string.superset_afterWorking_msg);
        tvRestAfterExerciseT.setText(R.string.superset_afterFinish_msg);

        // Values saved in onSaveInstanceState replace those just loaded, so rest picks not yet
        // saved survive recreation. A missing key falls back to -1, meaning not set.
        if (savedInstanceState != null) {
            mExercise.restAfterWarming = savedInstanceState.getInt("restAfterWarming", -1);
            mExercise.restAfterWorking = savedInstanceState.getInt("restAfterWorking", -1);
            mExercise.restAfterExercise = savedInstanceState.getInt("restAfterExercise", -1);
        }
        // The init methods must run before the update methods, because the updates use the
        // adapter, RecyclerView and TextViews that the init methods create.
        initTableSection(view);
        initRestSection(view);
        updateTableSection();
        updateRestSection();

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        return view;
    }


    /**
     * Wires the three rest rows to duration pickers and the more button to showPopupMenu. It also
     * sets the empty-value hint by owner.
     */
    private void initRestSection(View root) {
        mIbRestTimesMore = root.findViewById(R.id.ib_restTimesMore);
        LinearLayout llRestAfterWarming = root.findViewById(R.id.ll_restAfterWarming);
        LinearLayout llRestAfterWorking = root.findViewById(R.id.ll_restAfterWorking);
        LinearLayout llRestAfterExercise = root.findViewById(R.id.ll_restAfterExercise);
        mTvRestAfterWarming = root.findViewById(R.id.tv_restAfterWarming);
        mTvRestAfterWorking = root.findViewById(R.id.tv_restAfterWorking);
        mTvRestAfterExercise = root.findViewById(R.id.tv_restAfterExercise);

        llRestAfterWarming.setOnClickListener(view -> {
            // An unset rest (-1) opens the picker at the global default from PrefManager instead
            // of at -1.
            int duration = mExercise.restAfterWarming;
            if (duration == -1) duration = PrefManager.get().getRestTime1();
            PickDurationFragment.Companion.newInstance(2, duration, getString(R.string.exercise_warmupRest_title), getString(R.string.action_clear), new PickDurationFragment.DurationListener() {

                @Override
                public void onPicked(int duration) {
                    // A picked value updates the label and the field in memory only. It is written
                    // to storage in onPause through mIsExerciseEdited.
                    mTvRestAfterWarming.setText(DateUtils.getSmartFormattedTime(duration));
                    mExercise.restAfterWarming = duration;
                    fixDataEditing();
                }

                @Override
                public void onCleared() {
                    // Clearing stores -1, which updateRestSection also renders as an empty label.
                    mTvRestAfterWarming.setText("");
                    mExercise.restAfterWarming = -1;
                    fixDataEditing();
                }
            }).show(mAct.getSupportFragmentManager(), "dlg1");
        });
        // Same flow as the warm-up row, with the second global default.
        llRestAfterWorking.setOnClickListener(view -> {
            int duration = mExercise.restAfterWorking;
            if (duration == -1) duration = PrefManager.get().getRestTime2();
            PickDurationFragment.Companion.newInstance(2, duration, getString(R.string.exercise_workingRest_title), getString(R.string.action_clear), new PickDurationFragment.DurationListener() {

                @Override
                public void onPicked(int duration) {
                    mTvRestAfterWorking.setText(DateUtils.getSmartFormattedTime(duration));
                    mExercise.restAfterWorking = duration;
                    fixDataEditing();
                }

                @Override
                public void onCleared() {
                    mTvRestAfterWorking.setText("");
                    mExercise.restAfterWorking = -1;
                    fixDataEditing();
                }
            }).show(mAct.getSupportFragmentManager(), "dlg1");
        });
        // Same flow again, with the third global default for rest after the whole exercise.
        llRestAfterExercise.setOnClickListener(view -> {
            int duration = mExercise.restAfterExercise;
            if (duration == -1) duration = PrefManager.get().getRestTime3();
            PickDurationFragment.Companion.newInstance(2, duration, getString(R.string.exercise_rest_title), getString(R.string.action_clear), new PickDurationFragment.DurationListener() {

                @Override
                public void onPicked(int duration) {
                    mTvRestAfterExercise.setText(DateUtils.getSmartFormattedTime(duration));
                    mExercise.restAfterExercise = duration;
                    fixDataEditing();
                }

                @Override
                public void onCleared() {
                    mTvRestAfterExercise.setText("");
                    mExercise.restAfterExercise = -1;
                    fixDataEditing();
                }
            }).show(mAct.getSupportFragmentManager(), "dlg1");
        });
        mIbRestTimesMore.setOnClickListener(view -> showPopupMenu());

        // With an empty label the hint shows instead. Owner 1 gets the auto-rest hint and owner 2
        // the no-rest hint, and other owners keep the layout's hint.
        if (mExercise.owner == 1) {
            mTvRestAfterWarming.setHint(R.string.exercise_restAuto_hint);
            mTvRestAfterWorking.setHint(R.string.exercise_restAuto_hint);
            mTvRestAfterExercise.setHint(R.string.exercise_restAuto_hint);
        } else if (mExercise.owner == 2) {
            mTvRestAfterWarming.setHint(R.string.exercise_restNo_hint);
            mTvRestAfterWorking.setHint(R.string.exercise_restNo_hint);
            mTvRestAfterExercise.setHint(R.string.exercise_restNo_hint);
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps only the three rest values. The child list is reloaded from storage on recreation.
        outState.putInt("restAfterWarming", mExercise.restAfterWarming);
        outState.putInt("restAfterWorking", mExercise.restAfterWorking);
        outState.putInt("restAfterExercise", mExercise.restAfterExercise);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPause() {
        super.onPause();
        // A pending drag order is saved first, then the superset itself if any edit was made.
        savePositionsIfNecessary();
        if (mIsExerciseEdited) {
            mExercise.save();

            // For a workout owner, the active workout state is refreshed after the save.
            if (mExerciseOwner instanceof Workout) {
                ActiveWorkoutManager.INSTANCE.updateAllAsync();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results change nothing, so neither the refresh nor the edited flag happens.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case (REQUEST_EXERCISE_ACTION): {
                // обновление таблицы
                Handler handler = new Handler();
                // The table refresh is posted to run 250 ms later, not done inline. The edited
                // flag and listener call happen right away.
                handler.postDelayed(this::updateTableSection, 250);
                fixDataEditing();
                break;
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_superset, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Separating is offered only when the superset has at least one child.
        boolean isVisible = mAdapter.getRealItemCount() > 0;
        menu.findItem(R.id.menu_separate_superset).setVisible(isVisible);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_delete) {
            // Deletion runs only after the user confirms in the dialog.
            mAct.showDeleteDialog(() -> {
                mExerciseOwner.deleteExercise(mExercise); // delete superset out of owner's Set
                if (mExerciseOwner instanceof Workout) {
                    ActiveWorkoutManager.INSTANCE.updateAllAsync();
                }

                if (mExerciseListener != null) {
                    mExerciseListener.onExerciseDeleted(mExercise);
                }
            });
            return true;
        } else if (id == R.id.menu_separate_superset) {
            // The current time is used as the order number and incremented per child, so each
            // freed exercise gets a distinct, increasing value. For example, 3 children at time T
            // get T, T+1 and T+2, in list order.
            long newOrder = System.currentTimeMillis();

            // удаляю все связи с суперсетом
            List<Exercise> childExercises = mAdapter.getItems();
            for (Exercise childExercise : childExercises) {
                childExercise.parentId = -1;
                childExercise.orderNum = newOrder++;
                childExercise.save();
            }
            // remove superset out of owner's Set
            mExerciseOwner.deleteExercise(mExercise);
            if (mExerciseOwner instanceof Workout) {
                ActiveWorkoutManager.INSTANCE.updateAllAsync();
            }

            if (mExerciseListener != null) {
                mExerciseListener.onSupersetDestroyed(mExercise);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Supplies the delete, copy and extract items used while items are selected.
        mode.getMenuInflater().inflate(R.menu.activity_cab_superset, menu);
        return true;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is not changed after creation, so false is returned.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Drags are only allowed outside action mode, so any pending reorder is saved here before
        // items are deleted, copied or extracted.
        savePositionsIfNecessary();
        int id = item.getItemId();
        if (id == R.id.menu_delete) {
            mAct.showDeleteDialog(() -> {
                // Selections are read inside the confirm callback. They are still present because
                // clearing happens only after the loop.
                List<Integer> selectedItems = mAdapter.getSelectedItems();

                for (int i = selectedItems.size() - 1; i >= 0; i--) {
                    Exercise exercise = mAdapter.getItem(selectedItems.get(i));
                    mExerciseOwner.deleteExercise(exercise);
                }
                if (mExerciseOwner instanceof Workout) {
                    ActiveWorkoutManager.INSTANCE.updateAllAsync();
                }

                // Selections are cleared without notifying, and updateTableSection then redraws
                // through the diff.
                mAdapter.clearSelectionsWithoutNotifying();
                finishActionMode();
                fixDataEditing();
                updateTableSection();
            });
            return true;
        } else if (id == R.id.menu_copy) {
            copySelectedExercises();
            return true;
        }  else if (id == R.id.menu_extract) {
            extractFromSuperset();
            return true;
        }
        return false;
    }

    /**
     * Сохраняет позиции (Exercise.orderNum), если это необходимо.
     */
    private void savePositionsIfNecessary() {
        // Renumbering happens only when a drag set the flag. The flag is reset before saving, so a
        // second call saves nothing.
        if(!mIsItemsOrderChanged) {
            return;
        }

        TooltipManager.INSTANCE.fixDrag();

        mIsItemsOrderChanged = false;
        // Order numbers are rewritten from 1 in current adapter order, and each item is saved. For
        // example, after dragging C above A, items C, A, B get 1, 2, 3.
        int oNum = 1;
        for (Exercise ex : mAdapter.getItems()) {
            ex.orderNum = oNum++;
            ex.save();
        }
    }

    private void initTableSection(View root) {
        // The touch helper wraps the same adapter, so drag moves reorder the adapter's list. That
        // list is what savePositionsIfNecessary later numbers.
        mAdapter = new ExercisesAdapter(mAct);
        mAdapter.setActionListener(this);

        mRvItems = root.findViewById(R.id.rv_items);
        mRvItems.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems.setAdapter(mAdapter);
        // Nested scrolling is turned off on the list.
        ViewCompat.setNestedScrollingEnabled(mRvItems, false);

        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRvItems);

        View btnAddUnit = root.findViewById(R.id.btn_addOneMoreExercise);
        btnAddUnit.setOnClickListener(v -> {
            // -2 marks "add new" as opposed to a clicked item position. Entity type 3 or 6
            // (adding) differs from 2 or 5 (editing) and is chosen by owner.
            mLastClickedItemPos = -2;
            int entityType = mExercise.owner == 1 ? ExerciseActivity.ENTITY_TYPE_DAY_SUPERSET : ExerciseActivity.ENTITY_TYPE_WORKOUT_SUPERSET;
            startActivityForResult(ExerciseActivity.getIntent(mAct, entityType, mExercise.id), REQUEST_EXERCISE_ACTION);
        });
        mLlHint = root.findViewById(R.id.ll_hintRoot);
        // Tapping the hint area opens the superset description dialog. updateTableSection shows
        // that area only while the list is empty.
        mLlHint.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.superset_screenDescription_hint)));
    }

    /**
     * Обновляет таблицу упражнений.
     */
    private void updateTableSection() {
        // The empty-state hint depends on the count after the refresh, so the list is updated
        // first.
        updateListSmart();
        mLlHint.setVisibility(mAdapter.getRealItemCount() == 0 ? View.VISIBLE : View.GONE);

        // Positions may no longer match after a reload, so any selection is dropped.
        // updateActionMode then sees zero and closes the bar.
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelectionsWithoutNotifying();
            updateActionMode();
        }
    }

    private void updateListSmart() {
        // The child list is always reread from the superset, not patched in memory.
        List<Exercise> newItems = mExercise.getChildExercises();
        // The diff is computed while the adapter still holds the old list. Only then are the items
        // swapped without notifying, and the diff is dispatched as the only change notification.
        DiffUtil.Callback diffCallback = new SupersetExerciseDiffUtilCallback(mAdapter.getItems(), newItems);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        mAdapter.setItemsNoNotify(newItems);
        MyLib.smartDispatchUpdatesTo(mRvItems, diffResult, mAdapter);
    }


    /**
     * Извлекает порций суперсета в ЕГО владельца (день тренировки или тренировку)
     */
    private void extractFromSuperset() {
        // Each selected child gets parentId -1 and a timestamp-based order number, the same scheme
        // used for separating the whole superset.
        List<Integer> selectedItems = mAdapter.getSelectedItems();

        long newOrder = System.currentTimeMillis();
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            Exercise exercise = mAdapter.getItem(selectedItems.get(i));
            exercise.parentId = -1;
            exercise.orderNum = newOrder++;
            exercise.save();

            // The listener is notified once for each extracted exercise, not once per extraction.
            if (mExerciseListener != null) {
                mExerciseListener.onSupersetDivided(mExercise);
            }
        }

        mAdapter.clearSelections();
        finishActionMode();
        // The menu is invalidated so onPrepareOptionsMenu rechecks whether any children remain for
        // the separate item.
        mAct.invalidateOptionsMenu();

        updateTableSection();
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference lets item taps open the editor again and lets drags start.
        actionMode = null;
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelections();
        }
    }


    @Override
    public void OnItemClick(int pos) {
        // The position is stored for both branches.
        mLastClickedItemPos = pos;
        if (actionMode == null) {
            long idToEdit = mAdapter.getItem(mLastClickedItemPos).id;
            // Owner 1 opens the day exercise editor and any other owner the workout exercise
            // editor. The child's own id is passed.
            int entityType = mExercise.owner == 1 ? ExerciseActivity.ENTITY_TYPE_DAY_EXERCISE
                    : ExerciseActivity.ENTITY_TYPE_WORKOUT_EXERCISE;
            startActivityForResult(ExerciseActivity.getIntent(mAct, entityType, idToEdit), REQUEST_EXERCISE_ACTION);
        } else {
            // Inside action mode, a tap only toggles selection. Deselecting the last item closes
            // the mode through updateActionMode.
            mAdapter.toggleSelection(mLastClickedItemPos);
            updateActionMode();
        }
    }


    @Override
    public void OnItemLongClick(int pos) {
        if (actionMode == null) {
            // The first long press starts the action mode. Later long presses just toggle like
            // taps.
            actionMode = mAct.startSupportActionMode(this);
        }
        mAdapter.toggleSelection(pos);
        updateActionMode();
    }


    @Override
    public void OnItemDrag(ExerciseHolder holder) {
        // Dragging is ignored while items are selected. Otherwise the drag starts and marks both
        // the order and the exercise as changed.
        if (actionMode == null) {
            mItemTouchHelper.startDrag(holder);
            mIsItemsOrderChanged = true;
            fixDataEditing();
        }
    }

    /**
     * Копирует выбранные пользователем упражнения в память.
     */
    private void copySelectedExercises() {
        // parentId is set to -1 on freshly loaded copies of the selected exercises before they go
        // to CopyPastManager. The adapter's own objects are left untouched. Nothing is saved here.
        List<Exercise> selectedExercises = new ArrayList<>();
        List<Integer> selectedItems = mAdapter.getSelectedItems();
        for (int i = 0; i < selectedItems.size(); i++) {
            Exercise ex;
            try {
                // Each exercise is reloaded by id with the superset's owner. Missing ones are
                // logged and skipped, so the copy can hold fewer items than were selected.
                ex = new Exercise(mAdapter.getItem(selectedItems.get(i)).id, mExercise.owner);
            } catch (NoEntityException e) {
                Timber.e(e);
                continue;
            }
            ex.parentId = -1;
            selectedExercises.add(ex);
        }

        // The selection is cleared and the bar closed after copying. The menu is invalidated so
        // paste-related items can update.
        CopyPastManager.copyExercises(selectedExercises);
        mAdapter.clearSelections();
        finishActionMode();
        Toast.makeText(mAct, R.string.msg_copied, Toast.LENGTH_SHORT).show();
        mAct.invalidateOptionsMenu();
    }


    /**
     * Обновляет ActionMode (изменяет тексты элементов).
     */
    private void updateActionMode() {
        // The action mode title is the number of selected items, for example "2".
        String sTitle = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(sTitle);

        // When the count reaches zero, the mode closes itself.
        if (mAdapter.getSelectedItemCount() == 0) {
            finishActionMode();
        }
    }

    private void fixDataEditing() {
        // The flag is read in onPause to decide on saving. The listener is told on every edit, not
        // only the first.
        mIsExerciseEdited = true;
        if (mExerciseListener != null) {
            mExerciseListener.onExerciseEdited(mExercise);
        }
    }


    private void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(mAct, mIbRestTimesMore, Gravity.RIGHT);
        popupMenu.inflate(R.menu.pm_rest_superset);
        // The clear item's label depends on the owner: variant one for owner 1 and variant two
        // otherwise.
        String clearItemName = getString(mExercise.owner == 1 ? R.string.exercise_clearV1_action : R.string.exercise_clearV2_action);
        popupMenu.getMenu().findItem(R.id.menu_clear).setTitle(clearItemName);

        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_setGlobal) {
                // Copies all three global defaults into the superset, then redraws the labels from
                // the fields.
                mExercise.restAfterWarming = PrefManager.get().getRestTime1();
                mExercise.restAfterWorking = PrefManager.get().getRestTime2();
                mExercise.restAfterExercise = PrefManager.get().getRestTime3();
                updateRestSection();
                fixDataEditing();
                return true;
            } else if (itemId == R.id.menu_clear) {
                // Unsets all three values with -1, so every label goes empty and shows its
                // owner-specific hint.
                mExercise.restAfterWarming = -1;
                mExercise.restAfterWorking = -1;
                mExercise.restAfterExercise = -1;
                updateRestSection();
                fixDataEditing();
                // The long toast appears only for owner 2.
                if (mExercise.owner == 2) {
                    // показываю хинт (только для тренировок)
                    Toast.makeText(mAct, R.string.exercise_disableRestCalculating_hint, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            return false;
        });
        popupMenu.show();
    }


    private void updateRestSection() {
        // Each field is mapped separately: -1 becomes an empty string so the hint shows, and any
        // other value is formatted as a duration.
        String sRestW = mExercise.restAfterWarming == -1 ? "" : DateUtils.getSmartFormattedTime(mExercise.restAfterWarming);
        mTvRestAfterWarming.setText(sRestW);

        String sRestWo = mExercise.restAfterWorking == -1 ? "" : DateUtils.getSmartFormattedTime(mExercise.restAfterWorking);
        mTvRestAfterWorking.setText(sRestWo);

        String sRestF = mExercise.restAfterExercise == -1 ? "" : DateUtils.getSmartFormattedTime(mExercise.restAfterExercise);
        mTvRestAfterExercise.setText(sRestF);
    }

}
