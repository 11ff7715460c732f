/*
 * Shows one program day: a header with its name and description, a reorderable list of its root
 * exercises, and its comment. The Day is loaded in onCreateView; the list is refreshed through
 * updateTableSection, which diffs the day's current root exercises against the adapter. Drag moves
 * only raise mIsItemsOrderChanged, and savePositionsIfNecessary writes the new order before any
 * menu or contextual action and on pause, so later reads see it. Long press starts a multi-select
 * action mode that copies, deletes or merges exercises into a superset. Changes made here or in
 * started activities are reported through DayListener.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.CopyPastManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback;
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity;
import com.torlaria.gymup.presentation.muscle.MuscleAnalyzeActivity;
import com.torlaria.gymup.presentation.notebooks.ExerciseActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.torlaria.gymup.presentation.notebooks.training.TrainingStatActivity;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutInfoAeActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The fragment is also the callback of the contextual action mode, so actionMode being non-null is
 * what makes item clicks toggle selection instead of opening an exercise.
 */
public class DayFragment extends MyFragment implements ActionMode.Callback {
    private ItemTouchHelper mItemTouchHelper;
    private static final String ARGUMENT_DAY_ID = "day_id";
    /**
     * Request codes that onActivityResult switches on: day info edit, exercise add or edit, and
     * comment picking.
     */
    final private int REQUEST_DAY_ACTION = 1, REQUEST_EXERCISE_ACTION = 2, REQUEST_COMMENT_CHOOSING = 3;
    private RecyclerView mRvItems;
    private DExercisesAdapter mAdapter;
    private Day mDay;
    private DayListener mDayListener;
    private TextView mTvName, mTvInfo, mTvComment;
    private LinearLayout mLlHint;
    /**
     * Set when a drag starts, even if the item ends where it began; cleared only by
     * savePositionsIfNecessary.
     */
    private boolean mIsItemsOrderChanged = false;

    /**
     * The day id travels in the arguments bundle, so the fragment can read it again when the
     * system recreates it.
     */
    public static DayFragment newInstance(long dayId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_DAY_ID, dayId);
        DayFragment fragment = new DayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDayListener(DayListener listener) {
        mDayListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);

        if (getArguments() == null) return null;
        // A missing id reads as -1, which the Day constructor is then asked to load.
        long dayId = getArguments().getLong(ARGUMENT_DAY_ID, -1);
        try {
            // A failed load is passed to the activity's no-entity handler, and no view is
            // returned.
            mDay = new Day(dayId);
        } catch (Exception e){
            mAct.handleNoEntityException();
            return null;
        }

        initDescriptionSection(view);
        initTableSection(view);
        initCommentSection(view);
        // The init calls must run first because the update methods write into the views and
        // adapter they create.
        updateDescriptionSection();
        updateTableSection();
        updateCommentSection();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    @Override
    public void onFragmentSelected() {
        super.onFragmentSelected();

        checkAllTooltips();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen saves any drag order not yet written.
        savePositionsIfNecessary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results change nothing, so the sections are not redrawn.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_DAY_ACTION:
                try {
                    // The day is reloaded to pick up edits saved by the info screen; if the reload
                    // throws, the previous object is kept and is still passed to the listener.
                    mDay = new Day(mDay._id);
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
                if (mDayListener != null) {
                    mDayListener.onDayChanged(mDay);
                }
                new Handler().postDelayed(this::updateDescriptionSection, 250);
                break;
            case REQUEST_EXERCISE_ACTION:
                // The list refresh is posted 250 ms later instead of running at once.
                new Handler().postDelayed(this::updateTableSection, 250);
                break;
            case REQUEST_COMMENT_CHOOSING:
                // The chosen text is saved on the day, shown, and reported, the same steps the
                // inline comment dialog takes.
                mDay.comment = intent.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                mDay.save();
                updateCommentSection();
                if (mDayListener != null) {
                    mDayListener.onDayChanged(mDay);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_program_day, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // если в буфере есть упражнения
        menu.findItem(R.id.menu_paste).setVisible(CopyPastManager.isAnyExerciseCopied());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Order is saved first so that statistics, analysis, cloning, deleting and pasting all
        // work on the order the user sees.
        savePositionsIfNecessary();

        if (id == R.id.om_day_stat) {
            startActivity(TrainingStatActivity.getStartIntent(mAct, -1, mDay._id, -1, -1));
            return true;

        } else if (id == R.id.om_day_analyze) {
            // The boxed id list is copied into a long array for the intent; its length equals the
            // list size.
            List<Long> thExerciseList = mDay.getThExercisesIds();
            long[] thExercisesIds = new long[thExerciseList.size()];
            int i = 0;
            for (Long l : thExerciseList) {
                thExercisesIds[i++] = l;
            }
            // Managing targets is allowed with full access or when the config flag permits it.
            boolean allowManageTargets = mApp.isFullAccess() || ConfigManager.INSTANCE.getAllowBackView();
            startActivity(MuscleAnalyzeActivity.getIntent(
                    mAct,
                    thExercisesIds,
                    allowManageTargets,
                    mDay.getName(true))
            );
            return true;

        } else if (id == R.id.om_day_clone) {
                // Cloning runs on the owning program, which returns the new Day; the listener
                // decides how to show it.
                Day clonedDay = mDay.getOwner().cloneDayWithContent(mDay);
            if (mDayListener != null) {
                mDayListener.onDayCloned(clonedDay);
            }
            return true;

        } else if (id == R.id.om_day_delete) {
            // The delete runs only if the user confirms the dialog, and the listener then removes
            // this day from view.
            mAct.showDeleteDialog(() -> {
                mDay.getOwner().deleteDay(mDay);
                if (mDayListener != null) {
                    mDayListener.onDayDeleted(mDay);
                }
            });
            return true;

        } else if (id == R.id.menu_startWorkout) {
            startActivity(WorkoutInfoAeActivity.getStartIntent_byDay(mAct, mDay._id));
            return true;

        } else if (id == R.id.menu_paste) {
            // Pasted roots get order numbers counted up from the current time, above the 1-based
            // numbers that savePositionsIfNecessary assigns. Three exercises pasted at time t get
            // t, t+1 and t+2, so they land after the existing ones.
            long i = System.currentTimeMillis();
            List<Exercise> copiedExerciseList = CopyPastManager.getCopiedExercise();
            for (Exercise exercise : copiedExerciseList) {
                exercise.orderNum = i;
                mDay.addExercise(exercise);
                // Children are added after their parent, with parentId taken from the parent's id
                // as read after its addExercise call.
                if (exercise.hasChild) {
                    for (Exercise childExercise : exercise.cachedChildExercises) {
                        childExercise.parentId = exercise.id;
                        mDay.addExercise(childExercise);
                    }
                }
                i++;
            }
            updateTableSection();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFabClicked() {
        // The result comes back as REQUEST_EXERCISE_ACTION, which refreshes the list.
        startActivityForResult(ExerciseActivity.getIntent(mAct, ExerciseActivity.ENTITY_TYPE_DAY, mDay._id), REQUEST_EXERCISE_ACTION);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.activity_cab_day, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed here; updateActionMode
        // changes it instead.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        // As with the options menu, pending drag order is written before acting on the selection.
        savePositionsIfNecessary();
        int id = item.getItemId();

        if (id == R.id.menu_delete) {
            mAct.showDeleteDialog(() -> {
                // выполняем удаление
                List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
                // Selected positions are resolved to Exercise objects through the adapter, from
                // the last selected to the first, and the list is refreshed once after all
                // deletions.
                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                    Exercise exercise = mAdapter.getItem(selectedItemPositions.get(i));
                    mDay.deleteExercise(exercise);
                }
                updateTableSection();
            });
            return true;

        } else if (id == R.id.menu_copy) {
            copySelectedExercises();
            return true;

        } else if (id == R.id.menu_combineToSuperset) {
            combineToSuperset();
            return true;

        } else {
            return false;
        }
    }

    /**
     * Если происходило перетаскивание, сохраняет новый порядок упражнений
     */
    private void savePositionsIfNecessary() {
        // Nothing is written unless a drag has started since the last save.
        if (!mIsItemsOrderChanged) return;
        TooltipManager.INSTANCE.fixDrag();
        mIsItemsOrderChanged = false;
        // Numbering restarts at 1 in adapter order, so three rows shown as B, A, C get 1, 2, 3 and
        // each is saved.
        int i = 1;
        for (Exercise exercise : mAdapter.getItems()) {
            exercise.orderNum = i;
            exercise.save();
            i++;
        }
    }

    private void copySelectedExercises() {
        // собираем список выбранных упражнений
        List<Exercise> exerciseList = new ArrayList<>();
        List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
        for (int i = 0; i < selectedItemPositions.size(); i++) {
            Exercise exercise = mAdapter.getItem(selectedItemPositions.get(i));
            exerciseList.add(exercise);
        }
        // The selected exercises go to the shared clipboard; then the selection and action mode
        // end, and the menu is rebuilt so Paste can appear.
        CopyPastManager.copyExercises(exerciseList);
        mAdapter.clearSelections();
        finishActionMode();
        Toast.makeText(mAct, R.string.msg_copied, Toast.LENGTH_SHORT).show();
        mAct.invalidateOptionsMenu();    // вызовет перерисовку кнопки "Paste"
    }

    /**
     * Комбинирование выбранных упражнений в суперсет.
     *
     * Поиск включенного сет-контейнера, если он найден, то включение в него всех упражнений
     * Вкладываемые упражнения с дочерними: вкладываем их дочерние в суперсет и удаляем упражнение
     * Вкладываемые упражнения без дочерних: вкладываем как обычно
     */
    private void combineToSuperset() {
        List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
        // The first selected exercise that already has children becomes the container. If none has
        // any, a new exercise flagged hasChild is added to the day and used instead.
        Exercise parentExercise = null;

        for (int i = 0; i < selectedItemPositions.size(); i++) {
            Exercise exercise = mAdapter.getItem(selectedItemPositions.get(i));
            if (exercise.hasChild) {
                parentExercise = exercise;
                break;
            }
        }
        if (parentExercise == null) {
            parentExercise = new Exercise(1);
            parentExercise.hasChild = true;
            mDay.addExercise(parentExercise);
        }

        // Moved exercises get order numbers counted up from the current time, in selection order,
        // so they follow the container's existing children.
        long i = System.currentTimeMillis();
        for (int j = 0; j < selectedItemPositions.size(); j++) {
            Exercise exercise = mAdapter.getItem(selectedItemPositions.get(j));
            // The container is skipped by id, so it is never made its own child.
            if (exercise.id == parentExercise.id) continue;
            if (exercise.hasChild) {    // включаемое упражнение имеет дочерние
                List<Exercise> childExerciseList = exercise.getChildExercises();
                for (Exercise childExercise : childExerciseList) {
                    childExercise.parentId = parentExercise.id;
                    childExercise.orderNum = i++;
                    childExercise.save();
                }
                // Once its children are moved, the emptied superset is deleted; selecting A,
                // superset S with x and y, and superset T with z leaves S holding x, y, A and z,
                // and T is gone.
                mDay.deleteExercise(exercise);
            } else {
                exercise.parentId = parentExercise.id;
                exercise.orderNum = i++;
                exercise.save();
            }
        }

        mAct.invalidateOptionsMenu();
        updateTableSection();
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // With actionMode null, item clicks open exercises again.
        this.actionMode = null;
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelections();
        }
    }

    private void updateActionMode() {
        // The title shows how many items are selected.
        String msg = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(msg);
        // Combining needs at least two selected items, so the superset action is hidden for one.
        actionMode.getMenu().findItem(R.id.menu_combineToSuperset).setVisible(mAdapter.getSelectedItemCount() > 1);
        // закрываем АСМ, если ничего не выбрано
        if (mAdapter.getSelectedItemCount() == 0) {
            finishActionMode();
        }
    }

    private void initDescriptionSection(View view) {
        mTvName = view.findViewById(R.id.tv_name);
        mTvInfo = view.findViewById(R.id.tv_description);
        View mLlInfoArea = view.findViewById(R.id.ll_infoArea);
        // Tapping the header opens the day info editor with program id -1 and this day's id; an OK
        // result reloads the day.
        mLlInfoArea.setOnClickListener(v ->
                startActivityForResult(DayInfoAeActivity.getStartIntent(mAct, -1, mDay._id), REQUEST_DAY_ACTION)
        );
    }

    private void updateDescriptionSection() {
        mTvName.setText(MyLib.getDotVal(mDay.color, mDay.name));
        // A null description hides the line instead of showing empty text.
        if (mDay.description == null) {
            mTvInfo.setVisibility(View.GONE);
        } else {
            mTvInfo.setVisibility(View.VISIBLE);
            mTvInfo.setText(mDay.description);
        }
    }

    private void initTableSection(View view) {
        mAdapter = new DExercisesAdapter(mAct);
        mAdapter.setActionListener(new DExerciseHolder.ActionListener() {
            @Override
            public void OnItemClick(int position) {
                // Outside action mode a tap opens the exercise for editing; inside it the tap
                // toggles selection.
                if (actionMode == null) {
                    Intent intent = ExerciseActivity.getIntent(mAct, ExerciseActivity.ENTITY_TYPE_DAY_EXERCISE, mAdapter.getItem(position).id);
                    startActivityForResult(intent, REQUEST_EXERCISE_ACTION);

                } else {
                    mAdapter.toggleSelection(position);
                    updateActionMode();
                }
            }

            @Override
            public void OnItemLongClick(int position) {
                // запускаем АСМ
                if (actionMode == null) {
                    // The first long press starts the action mode; later ones only toggle
                    // selection.
                    actionMode = mAct.startSupportActionMode(DayFragment.this);
                }
                mAdapter.toggleSelection(position);
                updateActionMode();
            }

            @Override
            public void OnImageClick(int position, long thExerciseId) {
                // An image tap opens a quick view of the handbook exercise, but in action mode it
                // counts as a selection tap.
                if (actionMode == null) {
                    mAct.startActivity(ThExerciseActivity.getIntentForQuickView(mAct, thExerciseId, false));
                } else {
                    OnItemClick(position);  // эмулируем выбор
                }
            }

            @Override
            public void OnItemDrag(DExerciseHolder holder) {
                // Dragging is ignored while selecting, so positions in the selection keep matching
                // the list.
                if (actionMode != null) return;
                mItemTouchHelper.startDrag(holder);
                mIsItemsOrderChanged = true;
            }
        });

        mRvItems = view.findViewById(R.id.rv_items);
        mRvItems.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems.setAdapter(mAdapter);
        ViewCompat.setNestedScrollingEnabled(mRvItems, false);

        // регистрируем mItemTouchHelper
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        // The touch helper drives drags started from a holder's handle; moves go to the adapter
        // through the callback.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRvItems);

        mLlHint = view.findViewById(R.id.ll_hintRoot);
        // The hint area, shown only when the list is empty, opens an explanation dialog.
        mLlHint.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.dExercise_screenDescription_hint)));
    }

    private void initCommentSection(View view) {
        mTvComment = view.findViewById(R.id.tv_comment);
        // The comment dialog is prefilled with the shown text; its result is saved, shown and
        // reported to the listener.
        mTvComment.setOnClickListener(v ->
                mAct.showCommentDialog(mTvComment.getText().toString(), comment -> {
                    mDay.comment = comment;
                    mDay.save();
                    updateCommentSection();
                    if (mDayListener != null) {
                        mDayListener.onDayChanged(mDay);
                    }
                }
                )
        );
        View tvChooseComment = view.findViewById(R.id.tv_chooseComment);
        // The picker opens with the current text and returns its choice through
        // REQUEST_COMMENT_CHOOSING.
        tvChooseComment.setOnClickListener(v ->
                startActivityForResult(
                        CommentActivity.getIntent(mAct, mTvComment.getText().toString(), CommentActivity.TYPE_DAY_COMMENT),
                        REQUEST_COMMENT_CHOOSING)
        );
    }

    private void updateCommentSection() {
        // A null comment leaves the text view as it is.
        if (mDay.comment != null) mTvComment.setText(mDay.comment);
    }

    /**
     * Вызывать именно этот метод при обновлении
     */
    private void updateTableSection() {
        updateListSmart();
        // The hint is shown only when the adapter holds no real items.
        mLlHint.setVisibility(mAdapter.getRealItemCount() == 0 ? View.VISIBLE : View.GONE);

        // Positions may no longer match the new list, so the selection is dropped without a
        // redraw, and updateActionMode then refreshes the title and finishes the mode once the
        // count reads zero.
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelectionsWithoutNotifying();
            updateActionMode();
        }
    }

    private void updateListSmart() {
        ArrayList<Exercise> newItems = mDay.getRootExercises();
        // The diff runs before the new list is stored, so it compares the adapter's old items with
        // the fresh ones and only changed rows are animated.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DExerciseDiffUtilCallback(mAdapter.getItems(), newItems));
        mAdapter.setItemsNoNotify(newItems);
        MyLib.smartDispatchUpdatesTo(mRvItems, diffResult, mAdapter);
    }

    /**
     * Проверка всех компонентов экрана на необходимость показа Tooltip со справкой
     */
    private void checkAllTooltips() {
        if (!TooltipManager.INSTANCE.isNeedDragTooltip()) return;
        // The drag tooltip is shown 300 ms later, and only if the fragment is still added, the
        // list has at least two items, and the first row's holder and drag handle exist.
        new Handler().postDelayed(() -> {
            // Убеждаемся, что фрагмент все еще добавлен к активности
            if (!isAdded()) return;
            // Убеждаемся, что список всё еще содержит как минимум два элемента
            if (mRvItems.getAdapter().getItemCount() <= 1) return;
            // Убеждаемся, что первый элемент всё еще прикреплен к RecyclerView
            DExerciseHolder holder = (DExerciseHolder) mRvItems.findViewHolderForAdapterPosition(0);
            if (holder == null) return;

            ImageView dragHandleView = holder.getDragView();
            if (dragHandleView == null) return;

            TooltipManager.INSTANCE.showDragTooltip(mAct, dragHandleView);
        }, 300);
    }

    /**
     * Lets the host react to this day being edited, cloned or deleted; each call site checks first
     * that a listener is set.
     */
    public interface DayListener {
        void onDayChanged(Day day);
        void onDayCloned(Day day);
        void onDayDeleted(Day day);
    }
}
