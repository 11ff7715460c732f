/*
 * Shows the body parameter records from BParamManager as a RecyclerView list, filtered by a
 * BParamsFilter that is restored from and saved to preferences. Each refresh builds a new list on
 * a worker thread and applies it on the UI thread through DiffUtil. Rows are grouped by parameter,
 * grouped by date, or left ungrouped. Editing and adding are done in BParamActivity, started for
 * result, and an OK result reloads the list. A change reported by the manager only sets a flag,
 * and onResume reloads the list when that flag is set. A long press starts a contextual action
 * mode for selecting and deleting several records, and date headers open a comment dialog.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.data.legacy.notebooks.body.FixDayManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamsFilter;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleBParamItem;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleDateItem;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.FabSpaceItem;
import com.torlaria.gymup.presentation.base.list_common.HintItem;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BParamsFragment extends MyFragment {

    /**
     * Request codes that tell onActivityResult which of the two screens started for result has
     * returned.
     */
    private final int REQUEST_BPARAM_ACTION = 1;
    private final int REQUEST_COMMENT_CHOOSING = 2;

    private BParamsFilter mBParamsFilter;
    /**
     * It is a field because onActivityResult writes the comment picked in CommentActivity into it,
     * so it must point to the field of the dialog that is open; each dialog that is opened
     * replaces it.
     */
    private EditText mEtComment; // для диалога комментария к дате
    private BParamAdapter mAdapter;
    private BParamManager.BParamChangeListener mBParamChangeListener;
    /**
     * Set by the manager listener, even while the fragment is in the background, and read in
     * onResume so that a pending change triggers one reload; updateTableSection clears it.
     */
    private boolean mBParamsChanged = false;

    public static BParamsFragment newInstance() {
        return new BParamsFragment();
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recyclerview, container, false);

        // The filter is rebuilt from preferences each time the view is created, so the last filter
        // chosen comes back.
        mBParamsFilter = new BParamsFilter();
        mBParamsFilter.initByPref();

        initTableSection(view);
        updateTableSection();

        setHasOptionsMenu(true);

        // Removes the listener left from an earlier view creation, so that creating the view again
        // does not register it twice.
        if (mBParamChangeListener != null) BParamManager.get().removeListener(mBParamChangeListener);
        // Only marks the data as stale; the reload itself waits for onResume.
        mBParamChangeListener = () -> mBParamsChanged = true;
        BParamManager.get().addListener(mBParamChangeListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on the main-thread handler with a 250 ms delay.
        if (mBParamsChanged) new Handler().postDelayed(this::updateTableSection, 250);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the manager no longer calls back into
        // this fragment.
        BParamManager.get().removeListener(mBParamChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_BPARAM_ACTION:
                // Reloads after BParamActivity reports a successful add or edit.
                new Handler().postDelayed(this::updateTableSection, 250);
                fixContentChanged();
                break;
            case REQUEST_COMMENT_CHOOSING:
                String comment = data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                // Assumes the comment dialog opened by showDateCommentDialog is still showing,
                // since mEtComment is only assigned there.
                mEtComment.setText(comment);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_bparams, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_showStat) {
            // The chart screen gets the filter's name as its subtitle and the start and end times
            // the filter resolves to.
            Intent intent = BodyGraphicsActivity.getIntent(mAct, mBParamsFilter.getFilterName(mAct),
                    mBParamsFilter.getResultStartTime(), mBParamsFilter.getResultEndTime());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFabClicked() {
        // Passes -1 instead of the id of an existing record.
        Intent intent = BParamActivity.getStartIntent_edit(mAct, -1);
        startActivityForResult(intent, REQUEST_BPARAM_ACTION);
    }


    /**
     * Connects every adapter callback before the adapter is attached to the RecyclerView.
     */
    private void initTableSection(View tableSectionView) {
        mAdapter = new BParamAdapter(mAct);
        mAdapter.setListener(new BParamHolder.BParamListener() {
            @Override
            public void OnBParamClick(int position) {
                // With no action mode active, a tap opens the record in the editor; during action
                // mode the same tap only toggles the row's selection.
                if (actionMode == null) {
                    BParam bparam = (BParam) mAdapter.getItems().get(position);
                    Intent intent = BParamActivity.getStartIntent_edit(mAct, bparam._id);
                    startActivityForResult(intent, REQUEST_BPARAM_ACTION);
                } else { // если уже в режиме CAB
                    mAdapter.toggleSelection(position);
                    updateActionMode();
                }
            }

            @Override
            public void OnBParamLongClick(int position) {
                if (actionMode == null) {
                    // Only the first long press starts the action mode; later long presses just
                    // toggle the selection below.
                    actionMode = mAct.startSupportActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            // Inflate a menu resource for context mode
                            mode.getMenuInflater().inflate(R.menu.activities_cab, menu);
                            return true;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            if (item.getItemId() == R.id.menu_delete) {
                                mAct.showDeleteDialog(() -> {
                                    for (Combinable combinable : mAdapter.getSelectedItems()) {
                                        // Selected rows can be of any Combinable type, but only
                                        // those of type 3 are cast to BParam and deleted; the
                                        // others are skipped.
                                        if (combinable.getItemType() == 3) {
                                            BParamManager.get().deleteBparam((BParam) combinable);
                                        }
                                    }
                                    // The list is reloaded before the mode is finished, so the
                                    // deleted rows leave the list.
                                    updateTableSection();
                                    finishActionMode();
                                    fixContentChanged();
                                });
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Clearing the reference lets the next long press start a new mode;
                            // selections are also cleared when the user closes the mode with the
                            // back or done button.
                            actionMode = null;
                            if (mAdapter.getSelectedItemCount() > 0) mAdapter.clearSelections();
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false tells the framework that the menu was not changed.
                            return false;
                        }
                    });
                }
                // The long-pressed row is selected right away, so a freshly started mode shows a
                // title of 1.
                mAdapter.toggleSelection(position);
                updateActionMode();
            }
        });
        // The adapter's filter row hands back an edited filter, which is kept, saved to
        // preferences and used to reload the list.
        mAdapter.setFilterListener(bpf -> {
            mBParamsFilter = bpf;
            bpf.saveAllToPref();
            updateTableSection();
        });
        mAdapter.setHintListener(() -> {
            mAct.showHintDialog(getString(R.string.bParam_screenDescription_hint));
        });
        // A parameter group header starts a new record for that parameter, stamped with the
        // current time.
        mAdapter.setTitleBParamListener(item -> {
            Intent intent = BParamActivity.getStartIntent_add(mAct, System.currentTimeMillis(),
                    item.getThBParam()._id);
            startActivityForResult(intent, REQUEST_BPARAM_ACTION);
        });
        mAdapter.setTitleDateListener(new TitleDateHolder.TitleDateListener() {
            @Override
            public void OnCommentClicked(TitleDateItem item) {
                showDateCommentDialog(item);
            }

            @Override
            public void OnGraphsClicked(TitleDateItem item) {
                // Builds a one-day window in the default time zone. For a header dated 14:35:20,
                // the start becomes 00:00:00 of that day and the end becomes 00:00:00 of the next
                // calendar day.
                long startTime = item.getDate().getTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                startTime = calendar.getTimeInMillis();
                // Calendar arithmetic moves one calendar day, so a day with a daylight-saving
                // change still ends at the next midnight.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                long endTime = calendar.getTimeInMillis();

                Intent intent = BodyGraphicsActivity.getIntent(mAct,
                        DateUtils.getMyDate1(mAct, item.getDate().getTime()), startTime, endTime);
                startActivity(intent);
            }

            @Override
            public void OnAddClicked(TitleDateItem item) {
                // Opens a new record with the header's date already filled in.
                Intent intent = BParamActivity.getStartIntent_add(mAct, item.getDate().getTime());
                startActivityForResult(intent, REQUEST_BPARAM_ACTION);
            }
        });

        RecyclerView rvItems = (RecyclerView) tableSectionView.findViewById(R.id.rv_items);
        rvItems.setLayoutManager(new LinearLayoutManager(mAct));
        rvItems.setAdapter(mAdapter);
    }

    private void updateTableSection() {
        // The flag is cleared before loading, so a change that arrives during the load sets it
        // again and triggers another reload later.
        mBParamsChanged = false;
        new Thread(() -> {
            List<Combinable> newItems = getFreshList();
            mAct.runOnUiThread(() -> {
                // The diff compares the adapter's current items with the new list and runs on the
                // UI thread.
                androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                        new BParamDiffUtilCallback(mAdapter.getItems(), newItems));
                // The new items must be in place before the updates are dispatched, so the adapter
                // reports the new contents when the RecyclerView asks for rows.
                mAdapter.setItemsNoNotify(newItems);
                diffResult.dispatchUpdatesTo(mAdapter);
                // Updates the selection count in the title and ends action mode if no selection is
                // left.
                updateActionMode();
            });
        }).start();
    }

    /**
     * Position 0 is always the filter itself, shown as a row. With no records the list is the
     * filter plus a hint. Otherwise the records follow, then a FabSpaceItem. Any groupBy value
     * other than byParam or byDate gives the ungrouped list.
     */
    private List<Combinable> getFreshList() {
        List<Combinable> newItems = new ArrayList<>();
        List<BParam> bparams = BParamManager.get().getBParamsSmart(mBParamsFilter);
        newItems.add(mBParamsFilter);

        if (bparams.size() == 0) {
            newItems.add(new HintItem());
        } else {
            switch (mBParamsFilter.groupBy) {
                case "byParam":
                    addItemsGroupByParam(bparams, newItems);
                    break;
                case "byDate":
                    addItemsGroupByDate(bparams, newItems);
                    break;
                default:
                    addItemsNonGroup(bparams, newItems);
                    break;
            }
            newItems.add(new FabSpaceItem());
        }
        return newItems;
    }

    // используется без группировки
    private void addItemsNonGroup(List<BParam> bparams, List<Combinable> newItems) {
        // Newest first. Comparing the values, rather than subtracting them, avoids overflow when a
        // long difference is narrowed to the int the comparator must return.
        Collections.sort(bparams, (o1, o2) -> (o2.fixDateTime < o1.fixDateTime) ?
                -1 : ((o2.fixDateTime == o1.fixDateTime) ? 0 : 1));
        newItems.addAll(bparams);
    }

    // используется при groupBy=DATE
    private void addItemsGroupByDate(List<BParam> bparams, List<Combinable> newItems) {
        // сортировка по дате
        Collections.sort(bparams, (o1, o2) -> (o2.fixDateTime < o1.fixDateTime) ?
                -1 : ((o2.fixDateTime == o1.fixDateTime) ? 0 : 1));

        // Formatting to yyyyMMdd compares calendar days in the default time zone. Because the list
        // is sorted newest first, each day gets exactly one header, dated with that day's latest
        // record. For example, records at 21:00 and 08:00 on the same day share one header, and a
        // record on the day before starts a new header.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date lastDate = null;
        for (BParam bparam : bparams) {
            Date bparamDate = new Date(bparam.fixDateTime);
            // добавляем заголовок с датой
            if (lastDate == null || !sdf.format(lastDate).equals(sdf.format(bparamDate))) {
                newItems.add(new TitleDateItem(bparamDate));
                lastDate = bparamDate;
            }
            // добавляем параметр
            newItems.add(bparam);
        }
    }

    // используется при groupBy=PARAM
    private void addItemsGroupByParam(List<BParam> bparams, List<Combinable> newItems) {
        // сортировка по параметру, потом по дате
        Collections.sort(bparams, (o1, o2) -> {
            // Sorts by parameter id ascending. Within one id the two times are swapped, so the
            // newest record comes first. For example, (id 5, t 10), (id 3, t 20), (id 5, t 30)
            // become (3, 20), (5, 30), (5, 10).
            long value1, value2;
            if (o1.thBParamId != o2.thBParamId) {
                value1 = o1.thBParamId;
                value2 = o2.thBParamId;
            } else {
                value1 = o2.fixDateTime;
                value2 = o1.fixDateTime;
            }
            return (value1 < value2) ? -1 : ((value1 == value2) ? 0 : 1);
        });
        // The -1 start value makes the first record open a group. The exception is a record whose
        // id is also -1: isNewGroup returns false for it, so it gets no header.
        long lastBparamId = -1;
        for (BParam bparam : bparams) {
            // добавляем заголовок параметра
            if (isNewGroup(lastBparamId, bparam.thBParamId)) {
                lastBparamId = bparam.thBParamId;
                // The header is built from the ThBParam of the first record in the group.
                ThBParam thBParam = bparam.getThBParam();
                newItems.add(new TitleBParamItem(thBParam));
            }
            // добавляем параметр
            newItems.add(bparam);
        }
    }


    /**
     * The title shows the number of selected rows, and a count of zero ends the mode.
     */
    private void updateActionMode() {
        if (actionMode == null) return;
        String title = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
        if (mAdapter.getSelectedItemCount() == 0) finishActionMode();
    }

    /**
     * Each call inflates a new layout and points mEtComment at its field. An existing comment is
     * filled in with the cursor at its end. The positive button reads "add" when the date has no
     * comment and "save" when it does, and saving stores the text through FixDayManager for the
     * header's date, then reloads the list.
     */
    private void showDateCommentDialog(TitleDateItem fdi) {
        View dialogLayout = View.inflate(mAct, R.layout.dialog_month_comment, null);
        mEtComment = dialogLayout.findViewById(R.id.et_comment);
        mEtComment.requestFocus();
        dialogLayout.findViewById(R.id.tv_chooseComment).setOnClickListener(view -> {
            Intent intent = CommentActivity.getIntent(mAct, mEtComment.getText().toString(), CommentActivity.TYPE_FIXDAY_COMMENT);
            startActivityForResult(intent, REQUEST_COMMENT_CHOOSING);
        });
        if (fdi.getComment() != null) {
            mEtComment.setText(fdi.getComment());
            mEtComment.setSelection(mEtComment.getText().length());
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct);
        builder.setView(dialogLayout);
        builder.setPositiveButton((fdi.getComment() == null) ? R.string.action_add : R.string.action_save,
                (dialog, which) -> {
                    FixDayManager.get().setCommentForDate(fdi.getDate(), mEtComment.getText().toString());
                    updateTableSection();
                    fixContentChanged();
                });
        builder.setNegativeButton(R.string.action_cancel, null);
        AlertDialog dialog = builder.create();

        // показываем клавиатуру при открытии диалога
        Window window = dialog.getWindow();
        if (window != null) {
            // Shows the keyboard as soon as the dialog opens; this is skipped if the dialog has no
            // window.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        dialog.show();
    }

    /**
     * Вспомогательная функция - возвращает true, если обнаружена смена группы при группировке
     * по параметру.
     */
    private boolean isNewGroup(long firstValue, long secondValue) {
        // Cases: (-1, -1) gives false; -1 on exactly one side gives true; otherwise the result is
        // true when the two ids differ.
        if (firstValue == -1 && secondValue == -1) return false;
        if (firstValue == -1 || secondValue == -1) return true;
        return firstValue != secondValue;
    }

}
