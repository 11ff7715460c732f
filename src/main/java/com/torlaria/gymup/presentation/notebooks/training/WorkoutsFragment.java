/*
 * Lists workouts grouped by year-month in an ExpandableListView fed by a SimpleCursorTreeAdapter
 * subclass. The group cursor comes from WorkoutManager.getDistinctYearMonth, and each group's
 * children come from getTrainingsForMonth. Tapping a workout opens WorkoutActivity, and a long
 * press starts a multi-select action mode that edits, deletes or shares workouts; only child rows
 * count as workouts. Each month row has a popup for its comment and for statistics over that
 * month. A listener registered with WorkoutManager only sets a flag, and onResume rebuilds the
 * list when the flag is set.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import static android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD;
import static android.widget.ExpandableListView.getPackedPositionChild;
import static android.widget.ExpandableListView.getPackedPositionForChild;
import static android.widget.ExpandableListView.getPackedPositionGroup;
import static android.widget.ExpandableListView.getPackedPositionType;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Chronometer;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.notebooks.training.Month;
import com.torlaria.gymup.data.legacy.notebooks.training.MonthManager;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;

public class WorkoutsFragment extends MyFragment {
    private ExpandableListView mElvWorkouts;
    private View mViHintSection;
    /**
     * The group cursor is owned here: it is closed before every rebuild and in onDestroy.
     */
    private Cursor c_list = null;
    /**
     * Holds the packed type of the first row checked in action mode; the child-click handler
     * toggles checks only when this is a child.
     */
    private int mExpandableListSelectionType = ExpandableListView.PACKED_POSITION_TYPE_NULL;
    /**
     * Set by the WorkoutManager listener and cleared by updateList, so onResume rebuilds only if
     * something changed since the last rebuild.
     */
    private boolean mWorkoutsChanged = false;

    /**
     * The month whose more-options button was pressed last; the popup menu callbacks read it.
     */
    private Month mTrainingMonth; // for context actions
    private WorkoutManager.WorkoutChangeListener mWorkoutChangeListener;

    public static WorkoutsFragment newInstance() {
        return new WorkoutsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workouts, container, false);

        mElvWorkouts = rootView.findViewById(R.id.elv_items);
        View ftrFabEmptySpace = getLayoutInflater().inflate(R.layout.ftr_fab_empty_space, null);
        // Passing false for isSelectable means the footer can never be checked or clicked.
        mElvWorkouts.addFooterView(ftrFabEmptySpace, null, false);
        mViHintSection = rootView.findViewById(R.id.ll_hintRoot);
        mViHintSection.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.workout_screenDescription_hint)));

        // In this mode a long press starts an action mode that reports to MultiChoiceImpl.
        mElvWorkouts.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mElvWorkouts.setMultiChoiceModeListener(new MultiChoiceImpl());
        mElvWorkouts.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // actionMode2 is non-null between onCreateActionMode and onDestroyActionMode, so
            // during that time a tap toggles selection instead of navigating.
            if (actionMode2 != null) {
                // если в режиме CAB, не показыываем переходы на Workout
                if (mExpandableListSelectionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // Check state is kept by flat position. For example, if group 0 is expanded
                    // with three workouts at flat positions 1-3, group 1 sits at 4 and its child
                    // (1,0) at 5.
                    int flatPos = parent.getFlatListPosition(getPackedPositionForChild(groupPosition, childPosition));
                    parent.setItemChecked(flatPos, !parent.isItemChecked(flatPos)); // set checked
                }
                return true;
            } else {
                Training_CursorTreeAdapter adapter = (Training_CursorTreeAdapter) mElvWorkouts.getExpandableListAdapter();
                Cursor cursor = adapter.getChild(groupPosition, childPosition);
                // getChild has already moved the child cursor to this row, so the Workout is read
                // from that row.
                Workout workout = new Workout(cursor);
                startActivity(WorkoutActivity.getStartIntent(mAct, workout._id));
            }
            return false;
        });

        updateList();
        // add listeners
        mWorkoutChangeListener = item -> mWorkoutsChanged = true;
        WorkoutManager.get().addWorkoutChangeListener(mWorkoutChangeListener);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWorkoutsChanged) {
            // The flag stays true until updateList runs inside this delayed task, so another
            // resume within 250 ms posts a second rebuild.
            new Handler().postDelayed(() -> {
                updateList();
                fixContentChanged();
            }, 250);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is registered in onCreateView and removed here.
        if (c_list != null)
            c_list.close();
        WorkoutManager.get().removeListener(mWorkoutChangeListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_workouts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_showStat) {
            // All four arguments are -1, the same slots that the month popup fills with a date
            // range.
            startActivity(TrainingStatActivity.getStartIntent(mAct, -1, -1, -1, -1));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFabClicked() {
        // The intent has no extras, so every value WorkoutInfoAeActivity reads is -1 and it shows
        // no subtitle.
        Intent intent = new Intent(mAct, WorkoutInfoAeActivity.class);
        startActivity(intent);
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    /**
     * Updates an expandable list with workouts.
     */
    private void updateList() {
        // The flag is cleared first, so a change reported after this point triggers another
        // rebuild on the next resume.
        mWorkoutsChanged = false;
        if (c_list != null)
            c_list.close();

        // The base class binds only yearmonth and landmark; getGroupView and getChildView
        // overwrite or fill in the rest.
        String[] groupFrom = {"yearmonth"};
        int[] groupTo = {R.id.elvtrym_tv_yearmonth};
        String[] childFrom = {"landmark"};
        int[] childTo = {R.id.tv_landmark};

        // The previous cursor was closed just above, and the new adapter takes over this one.
        c_list = WorkoutManager.get().getDistinctYearMonth();

        Training_CursorTreeAdapter adapter = new Training_CursorTreeAdapter(mAct, c_list, groupFrom, groupTo, childFrom, childTo);
        mElvWorkouts.setAdapter(adapter);

        if (c_list.getCount() == 0) {
            mElvWorkouts.setVisibility(View.GONE);
            mViHintSection.setVisibility(View.VISIBLE);
        } else {
            // After every rebuild only the first group returned by getDistinctYearMonth is
            // expanded, and groups the user had opened collapse again.
            mElvWorkouts.expandGroup(0);    // expand first
            mElvWorkouts.setVisibility(View.VISIBLE);
            mViHintSection.setVisibility(View.GONE);
        }
    }

    /**
     * ViewHolder is used to cache references to views.
     */
    private static class ViewHolder {
        ImageView ivIndicator;
        TextView tvDate, tvStat, tvComment, tvLandmark, tvTime;
        Chronometer chFromStartTraining;
    }

    /**
     * Caches the views of one month row; the holder is stored as that row's tag.
     */
    private static class ViewHolder2 {
        TextView tv_yearmonth, tv_comment;
        ImageButton ib_moreoptions;
    }

    private void showPopupMenu_month(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(mAct, anchorView, Gravity.RIGHT);
        popupMenu.inflate(R.menu.pm_month);
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_monthComment) {
                // Saving the comment: a month with _id -1 has no stored record yet, so it is added
                // through MonthManager; otherwise it is saved in place. The list is then rebuilt
                // to show the new comment.
                mAct.showCommentDialog(mTrainingMonth.comment, newComment -> {
                    mTrainingMonth.comment = newComment;
                    if (mTrainingMonth._id == -1)
                        MonthManager.get().addMonthComment(mTrainingMonth);
                    else
                        mTrainingMonth.save();

                    updateList();
                    fixContentChanged();
                });
                return true;
            } else if (itemId == R.id.menu_monthStat) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1. For month 2 the range runs from
                // day 1 at 00:00:00 to day 28 or 29 at 23:59:59.
                calendar.set(mTrainingMonth.year, mTrainingMonth.month - 1, 1, 0, 0, 0);
                long dateTimeFrom = calendar.getTimeInMillis();
                calendar.set(mTrainingMonth.year, mTrainingMonth.month - 1,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                long dateTimeTo = calendar.getTimeInMillis();
                Intent intent = TrainingStatActivity.getStartIntent(mAct, -1, -1, dateTimeFrom, dateTimeTo);
                startActivity(intent);
                return true;
            }

            return false;
        });
        popupMenu.show();
    }

    private class MultiChoiceImpl implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The type is recorded when the count reaches 1. For example, a long press on a month
            // row gives count 1 with a group type, so the mode ends at once.
            int checkedItemCount = mElvWorkouts.getCheckedItemCount();
            if (checkedItemCount == 1) {
                mExpandableListSelectionType =
                        getPackedPositionType(mElvWorkouts.getExpandableListPosition(position));
                if (mExpandableListSelectionType != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // если выбрали не дочерний, закрываем режим action mode
                    finishActionMode();
                    return; // выходим
                }
            }
            mode.setTitle(String.valueOf(checkedItemCount));
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // This is set before the first check callback, which then overwrites it with the type
            // of the pressed row.
            mExpandableListSelectionType = ExpandableListView.PACKED_POSITION_TYPE_GROUP;
            mAct.getMenuInflater().inflate(R.menu.activity_cab_workouts, menu);
            mode.setTitle(String.valueOf(mElvWorkouts.getCheckedItemCount()));
            // Stored so the child-click handler can tell that the mode is active;
            // onDestroyActionMode clears it.
            actionMode2 = mode;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();

            if (itemId == R.id.menu_edit) {
                return editWorkout();
            }

            else if (itemId == R.id.menu_delete) {
                mAct.showDeleteDialog(() -> {
                    deleteCheckedItems();
                    finishActionMode();
                });
                return true;
            }

            else if (itemId == R.id.menu_share_content) {
                // Users without full access are limited by the number of checked rows. For
                // example, with a limit of 3, three workouts are shared but four open the
                // restriction dialog.
                if (mApp.isFullAccess())
                    shareContentOfSelectedWorkouts();
                else {
                    long maxWorkoutsForSharing = ConfigManager.INSTANCE.getMaxWorkoutsForSharing();
                    if (mElvWorkouts.getCheckedItemCount() <= maxWorkoutsForSharing)
                        shareContentOfSelectedWorkouts();
                    else
                        showRestrictionDialog(maxWorkoutsForSharing);
                }
                return true;
            }

            else {
                return false;
            }
        }

        private void showRestrictionDialog(long maxWorkoutsForSharing) {
            // The message includes the limit, and the positive button passes
            // "startBuyAct_exportWorkout" to onLimitationDetails.
            new MaterialAlertDialogBuilder(mAct)
                    .setMessage(getString(R.string.workout_exportRestriction_msg, maxWorkoutsForSharing))
                    .setPositiveButton(R.string.action_details,
                            (dialog, which) -> mAct.onLimitationDetails("startBuyAct_exportWorkout"))
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        }

        /**
         * Case one workout checked - edit workout
         */
        private boolean editWorkout() {
            // Works only with exactly one checked row that is a child; otherwise it returns false
            // and the action mode stays open.
            SparseBooleanArray sbArray = mElvWorkouts.getCheckedItemPositions();
            if (sbArray == null || mElvWorkouts.getCheckedItemCount() != 1) {
                return false;
            }
            // проверить тип
            int itemIndex = sbArray.keyAt(sbArray.indexOfValue(true));
            // Unchecked rows can stay in the array with the value false, so the key of the true
            // entry is taken as the flat position and then turned into a packed position.
            long packedPos = mElvWorkouts.getExpandableListPosition(itemIndex);
            if (getPackedPositionType(packedPos) != PACKED_POSITION_TYPE_CHILD) {
                return false;
            }

            int groupPos = getPackedPositionGroup(packedPos);
            int childPos = getPackedPositionChild(packedPos);
            Training_CursorTreeAdapter adapter =
                    (Training_CursorTreeAdapter) mElvWorkouts.getExpandableListAdapter();
            Cursor cursor = adapter.getChild(groupPos, childPos);
            Workout workout = new Workout(cursor);
            // -1 as the cloned id means WorkoutInfoAeActivity receives only the id of the workout
            // to edit.
            Intent intent = WorkoutInfoAeActivity.getStartIntent(mAct, workout._id, -1);
            startActivity(intent);
            finishActionMode();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode2 = null;
        }

        private void deleteCheckedItems() {
            SparseBooleanArray sbArray = mElvWorkouts.getCheckedItemPositions();
            if (sbArray == null)
                return;

            for (int i = 0; i < sbArray.size(); i++) {
                // Each checked child is resolved to a Workout through the adapter's child cursor
                // and deleted; month rows are skipped.
                if (sbArray.valueAt(i)) { // not deleted - is checked
                    int itemIndex = sbArray.keyAt(i);// get item index
                    long packedPos = mElvWorkouts.getExpandableListPosition(itemIndex);
                    int groupPos = getPackedPositionGroup(packedPos);

                    if (getPackedPositionType(packedPos) != PACKED_POSITION_TYPE_CHILD)
                        continue; // нельзя удалить группу

                    int childPos = getPackedPositionChild(packedPos);
                    Training_CursorTreeAdapter adapter =
                            (Training_CursorTreeAdapter) mElvWorkouts.getExpandableListAdapter();
                    Cursor cursor = adapter.getChild(groupPos, childPos);
                    Workout workout = new Workout(cursor);

                    WorkoutManager.get().delete(workout);
                }
            }

            // Runs once after all deletions: the active-workout state is updated in the background
            // and the list is rebuilt a single time.
            ActiveWorkoutManager.INSTANCE.updateAllAsync();
            updateList();
            fixContentChanged();
        }

        /**
         * Shares selected workouts as text
         */
        private void shareContentOfSelectedWorkouts() {

            // Each workout's text is followed by "\n\n---\n", and ConfigManager's land string is
            // added once at the end. For example, two workouts give text1, separator, text2,
            // separator, land string.
            StringBuilder content = new StringBuilder();
            SparseBooleanArray sbArray = mElvWorkouts.getCheckedItemPositions();
            if (sbArray == null)
                return;

            for (int i = 0; i < sbArray.size(); i++) {
                if (sbArray.valueAt(i)) { // not deleted - is checked
                    int itemIndex = sbArray.keyAt(i);// get item index
                    long packedPos = mElvWorkouts.getExpandableListPosition(itemIndex);
                    int groupPos = getPackedPositionGroup(packedPos);

                    if (getPackedPositionType(packedPos) != PACKED_POSITION_TYPE_CHILD)
                        continue; // группы пропускаем

                    int childPos = getPackedPositionChild(packedPos);
                    Training_CursorTreeAdapter adapter =
                            (Training_CursorTreeAdapter) mElvWorkouts.getExpandableListAdapter();
                    Cursor cursor = adapter.getChild(groupPos, childPos);
                    Workout workout = new Workout(cursor);
                    content.append(workout.getContentAsText().append("\n\n---\n"));
                }
            }

            Intent intent = IntentUtils.getSendMsgIntent(content
                    .append(ConfigManager.INSTANCE.getLand())
                    .toString());
            // The chooser opens only when checkIntent accepts the intent, but the action mode ends
            // either way.
            if (mAct.checkIntent(intent))
                startActivity(Intent.createChooser(intent,
                        getString(R.string.action_shareLinkShort)));

            finishActionMode();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is left unchanged after onCreateActionMode inflates
            // it.
            return false;
        }

    }

    /**
     * Adapter that provides data (cursor) to list
     */
    private class Training_CursorTreeAdapter extends SimpleCursorTreeAdapter {

        /**
         * Constructor
         */
        Training_CursorTreeAdapter(Context context, Cursor cursor, String[] groupFrom, int[] groupTo, String[] childFrom, int[] childTo) {
            // Group rows use item_training_yearmonth and child rows use item_workout.
            super(context, cursor, R.layout.item_training_yearmonth, groupFrom, groupTo, R.layout.item_workout,
                    childFrom, childTo);
        }

        /**
         * Returns cursor containing list with workouts for defined yearmonth
         */
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Each month's workouts are queried by the yearmonth string of its group row.
            String yearmonth = groupCursor.getString(groupCursor.getColumnIndexOrThrow("yearmonth"));
            return WorkoutManager.get().getTrainingsForMonth(yearmonth);
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder2 holder;

            if (convertView != null)
                holder = (ViewHolder2) convertView.getTag();
            else {
                // The superclass is called only for new views; the year-month text is set again
                // below, so recycled rows are still fully bound.
                convertView = super.getGroupView(groupPosition, isExpanded, null, parent);
                holder = new ViewHolder2();
                holder.tv_yearmonth = convertView.findViewById(R.id.elvtrym_tv_yearmonth);
                holder.tv_comment = convertView.findViewById(R.id.elvtrym_tv_comment);
                holder.ib_moreoptions = convertView.findViewById(R.id.elvtrym_iv_moreoptions);
                convertView.setTag(holder);
            }

            // The click listener is set on every bind so a recycled row captures its current
            // groupPosition. The Month is built when the button is clicked.
            holder.ib_moreoptions.setOnClickListener(view -> {
                Cursor cursor = getGroup(groupPosition);
                mTrainingMonth = new Month(cursor.getString(
                        cursor.getColumnIndexOrThrow("yearmonth")));
                showPopupMenu_month(view);
            });

            Cursor cursor = getGroup(groupPosition);
            Month month = new Month(cursor.getString(
                    cursor.getColumnIndexOrThrow("yearmonth")));
            holder.tv_yearmonth.setText(month.getYearMonthForUserReading());

            // The comment line is hidden when the month has no comment.
            if (month.comment == null)
                holder.tv_comment.setVisibility(View.GONE);
            else {
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.tv_comment.setText(month.comment);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            WorkoutHolder holder;

            if (convertView != null)
                holder = (WorkoutHolder) convertView.getTag();
            else {
                convertView = super.getChildView(groupPosition, childPosition, isLastChild, null, parent);
                // Child rows get no action listener; bindView below fills the row from the workout
                // under the cursor.
                holder = new WorkoutHolder(convertView, null);
                convertView.setTag(holder);
            }

            Cursor cursor = getChild(groupPosition, childPosition);
            Workout workout = new Workout(cursor);
            holder.bindView(workout);

            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, not database ids, so they change whenever rows shift.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

    }

}
