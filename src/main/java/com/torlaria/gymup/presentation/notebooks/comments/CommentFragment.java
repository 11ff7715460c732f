/*
 * Shows a filterable, sortable list of earlier comments of one kind and hands the picked text to a
 * listener. The first row is always the filter; changing it saves the filter to preferences and
 * reloads. Loading runs on a background thread, and the result is merged into the adapter through
 * DiffUtil on the UI thread. A tap picks one comment, and a long tap starts an action mode in
 * which several comments are joined. When an original comment exists, a dialog asks whether to
 * replace it or append to it before the listener is called.
 */
package com.torlaria.gymup.presentation.notebooks.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.body.FixDayManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotoManager;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.FilterItem;
import com.torlaria.gymup.data.legacy.notebooks.training.MonthManager;
import com.torlaria.gymup.data.legacy.notebooks.training.TrainingManager;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.HintItem;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for showing available comments of given type.
 * <p>
 * After receiving them, you can make up new text by adding exists comments.
 */
public class CommentFragment extends MyFragment {
    private static final String ARGUMENT_TYPE = "ARGUMENT_TYPE";
    private static final String ARGUMENT_ORIGINAL_COMMENT = "ARGUMENT_ORIGINAL_COMMENT";
    private static final String ARGUMENT_TH_EXERCISE_ID = "ARGUMENT_TH_EXERCISE_ID";

    /**
     * These values must stay equal in meaning to CommentActivity's codes, because the activity
     * maps between the two sets one by one.
     */
    public static final int TYPE_PROGRAM_COMMENT = 1;
    public static final int TYPE_DAY_COMMENT = 2;
    public static final int TYPE_MONTH_COMMENT = 3;
    public static final int TYPE_WORKOUT_COMMENT = 4;
    public static final int TYPE_WEXERCISE_COMMENT = 5;
    public static final int TYPE_SET_COMMENT = 6;
    public static final int TYPE_FIXDAY_COMMENT = 7;
    public static final int TYPE_BPARAM_COMMENT = 8;
    public static final int TYPE_BPHOTO_COMMENT = 9;
    public static final int TYPE_EXERCISE_STRATEGY = 10;

    /**
     * Text already present in the field being edited; an empty value skips the replace-or-append
     * dialog.
     */
    private String mOriginalComment;
    private int mType;
    /**
     * -1 means no exercise was given.
     */
    private long mThExerciseId;
    private CommentsAdapter mAdapter;
    private ActionListener mActionListener; // реакция при выборе комментария
    /**
     * Current filter and sort settings; it is also the first row of the list, so the adapter shows
     * this same object.
     */
    private FilterItem mFilterItem;

    public interface ActionListener {
        void OnCommentChosen(String comment);
    }

    /**
     * Builds the fragment without an exercise id; onCreateView then reads the id as -1.
     */
    public static CommentFragment newInstance(String orgComment, int type) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_ORIGINAL_COMMENT, orgComment);
        args.putInt(ARGUMENT_TYPE, type);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CommentFragment newInstance(String orgComment, int type, long thExerciseId) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_ORIGINAL_COMMENT, orgComment);
        args.putInt(ARGUMENT_TYPE, type);
        args.putLong(ARGUMENT_TH_EXERCISE_ID, thExerciseId);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments, container, false);

        if (getArguments() == null) {
            return null;
        }

        // A missing original comment becomes "" rather than null, which the equals("") checks
        // below rely on.
        mOriginalComment = getArguments().getString(ARGUMENT_ORIGINAL_COMMENT, "");
        mType = getArguments().getInt(ARGUMENT_TYPE, -1);
        mThExerciseId = getArguments().getLong(ARGUMENT_TH_EXERCISE_ID, -1);

        mFilterItem = new FilterItem();
        // Filter settings start from what preferences hold, so they last across visits to this
        // screen.
        mFilterItem.initByPref();

        // Set after initByPref so the id from the arguments always wins over any stored value.
        mFilterItem.thExerciseId = mThExerciseId; // always pass id of TrainingExercise

        initTableSection(v);
        // Must follow initTableSection, because the load uses the adapter created there.
        updateTableSection();
        return v;
    }

    private void initTableSection(View v) {
        // All three listeners are set before the adapter is attached, because holders get their
        // listener when they are created.
        mAdapter = new CommentsAdapter(mAct);
        // The filter row hands back the changed filter; it is saved first and the list is then
        // rebuilt with it.
        mAdapter.setFilterListener(filterItem -> {
            mFilterItem = filterItem;
            mFilterItem.saveAllToPref();
            updateTableSection();
        });
        mAdapter.setCommentListener(new CommentHolder.ActionListener() {
            @Override
            public void OnItemClick(int adapterPosition) {
                // Outside action mode a tap picks one comment. Inside action mode the same tap
                // only toggles that row's selection.
                if (actionMode == null) {
                    Combinable combItem = mAdapter.getItems().get(adapterPosition);
                    switch (combItem.getItemType()) {
                        // Only comment rows react; taps on the filter or hint rows are ignored
                        // here.
                        case 8: // comment
                            Comment comment = (Comment) combItem;
                            if (mOriginalComment.equals("")) {
                                if (mActionListener != null) {
                                    mActionListener.OnCommentChosen(comment.comment);
                                }
                            } else {
                                showAddOrReplaceCommentDialog(comment.comment);
                            }
                            break;
                    }
                } else {
                    mAdapter.toggleSelection(adapterPosition);
                    updateActionMode();
                }
            }

            @Override
            public void OnItemLongClick(int adapterPosition) {
                // The first long tap opens the action mode; later long taps only toggle selection
                // like a normal tap in that mode.
                if (actionMode == null) {
                    actionMode = mAct.startSupportActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            mode.getMenuInflater().inflate(R.menu.activity_cab_comments, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // false tells the framework the menu needs no update on prepare.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_use:
                                    // Joins the selected comments with newlines, skipping
                                    // non-comment rows, in the order getSelectedItems returns
                                    // them; for example, "Warm up" and "Slow tempo" give "Warm
                                    // up\nSlow tempo".
                                    String sComment = "";
                                    Combinable combItem;
                                    for (Iterator<Combinable> it = mAdapter.getSelectedItems().iterator();
                                         it.hasNext(); ) {
                                        combItem = it.next();
                                        if (combItem instanceof Comment) {
                                            Comment comment = (Comment) combItem;
                                            if (sComment.equals("")) {
                                                sComment = comment.comment;
                                            } else {
                                                sComment = sComment + "\n" + comment.comment;
                                            }
                                        }
                                    }
                                    if (mOriginalComment.equals("")) {
                                        if (mActionListener != null) {
                                            mActionListener.OnCommentChosen(sComment);
                                        }
                                    } else {
                                        showAddOrReplaceCommentDialog(sComment);
                                    }
                                    return true;
                                default:
                                    return false;
                            }
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Cleared first so later taps are treated as normal picks again.
                            actionMode = null;
                            if (mAdapter.getSelectedItemCount() > 0) {
                                mAdapter.clearSelections();
                            }
                        }
                    });
                }

                // Runs after the mode is started, so updateActionMode always finds actionMode set.
                mAdapter.toggleSelection(adapterPosition);
                updateActionMode();
            }
        });
        mAdapter.setHintListener(() -> {
            mAct.showHintDialog(getString(R.string.comments_screenDescription_hint));
        });

        RecyclerView rv = v.findViewById(R.id.rv_items);
        rv.setLayoutManager(new LinearLayoutManager(mAct));
        rv.setAdapter(mAdapter);
    }

    private void updateTableSection() {
        // The manager calls run off the main thread; only diffing and adapter updates go back to
        // the UI thread.
        new Thread(() -> {
            List<Combinable> freshList = getFreshTotalList();
            mAct.runOnUiThread(() -> {
                // The diff runs against the adapter's current list, and setItemsNoNotify swaps in
                // the new list before dispatchUpdatesTo, so the notifications match the data the
                // adapter then holds.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                        new CommentDiffUtilCallback(mAdapter.getItems(), freshList));
                mAdapter.setItemsNoNotify(freshList);
                result.dispatchUpdatesTo(mAdapter);
            });
        }).start();
    }

    private List<Combinable> getFreshTotalList() {
        List<Combinable> totalList = new ArrayList<>();
        // The filter row is always at position 0, so it stays visible even when no comments match.
        totalList.add(mFilterItem);

        List<Comment> commentList = getFreshCommentList();
        // An empty result is shown as a single hint row rather than as an empty list.
        if (commentList.size() == 0) {
            totalList.add(new HintItem());
        } else {
            totalList.addAll(commentList);
        }
        return totalList;
    }

    private List<Comment> getFreshCommentList() {
        List<Comment> rawList = new ArrayList<>();
        // An unmatched kind leaves rawList as the empty list created above.
        switch (mType) {
            case TYPE_PROGRAM_COMMENT:
                rawList = ProgramManager.get().getProgramsComments();
                break;
            case TYPE_DAY_COMMENT:
                rawList = ProgramManager.get().getDaysComments();
                break;
            case TYPE_MONTH_COMMENT:
                rawList = MonthManager.get().getMonthsComments();
                break;
            case TYPE_WORKOUT_COMMENT:
                rawList = WorkoutManager.get().getWorkoutsComments();
                break;
            case TYPE_WEXERCISE_COMMENT:
                // With the exercise-only filter off, -1 is passed, which asks the manager for
                // comments from every exercise.
                long thExerciseIdFilter = (mFilterItem.mIsThExerciseOnly) ? mThExerciseId : -1;
                rawList = WorkoutManager.get().getWExercisesComments(thExerciseIdFilter);
                break;
            case TYPE_SET_COMMENT:
                // The variable declared in the earlier case is still in scope here but not
                // assigned, so each case that uses it assigns it again.
                thExerciseIdFilter = (mFilterItem.mIsThExerciseOnly) ? mThExerciseId : -1;
                rawList = WorkoutManager.get().getSetsComments(thExerciseIdFilter);
                break;
            case TYPE_FIXDAY_COMMENT:
                rawList = FixDayManager.get().getFixdaysComments();
                break;
            case TYPE_BPARAM_COMMENT:
                rawList = BParamManager.get().getMeasuresComments();
                break;
            case TYPE_BPHOTO_COMMENT:
                rawList = BPhotoManager.get().getPhotosComments();
                break;
            case TYPE_EXERCISE_STRATEGY:
                thExerciseIdFilter = (mFilterItem.mIsThExerciseOnly) ? mThExerciseId : -1;
                rawList = TrainingManager.get().getExercisesStrategies(thExerciseIdFilter);
                break;
        }

        // filter
        List<Comment> filteredList = new ArrayList<>();
        for (Comment item : rawList) {
            // With the favorite-only flag on, non-favorite comments are dropped; otherwise every
            // item is kept.
            if (mFilterItem.mIsFavoriteOnly && !item.isFavorite) {
                continue;
            }
            filteredList.add(item);
        }

        // sort
        switch (mFilterItem.mSortBy) {
            // Uses String.compareTo, so the order is case-sensitive and capital letters sort
            // before lower case.
            case 1: // alphabetically
                Collections.sort(filteredList, (o1, o2) -> o1.comment.compareTo(o2.comment));
                break;
            case 2: // most used first
                // Sorts by use count, largest first; counts 5, 2 and 9 end up as 9, 5 and 2. Any
                // other sort value keeps the order the manager returned.
                Collections.sort(filteredList, (o1, o2) ->
                        o2.usedAmount < o1.usedAmount ? -1 : ((o2.usedAmount == o1.usedAmount) ? 0 : 1));
                break;
        }
        return filteredList;
    }

    private void updateActionMode() {
        String s = String.valueOf(mAdapter.getSelectedItemCount());
        // The action mode title shows the number of selected rows.
        actionMode.setTitle(s);
        // Unselecting the last row closes the mode.
        if (mAdapter.getSelectedItemCount() == 0) {
            finishActionMode();
        }
    }

    /**
     * Replace passes the picked text alone; Add joins it to the original with a newline, so "Warm
     * up" plus "Slow tempo" gives "Warm up\nSlow tempo". Cancel passes no listener and calls
     * nothing.
     */
    private void showAddOrReplaceCommentDialog(String chosenComment) {
        new MaterialAlertDialogBuilder(mAct)
                .setMessage(R.string.comment_addOrReplace_msg)
                .setPositiveButton(R.string.action_replace, (dialog, which) -> {
                    if (mActionListener == null) {
                        return;
                    }
                    mActionListener.OnCommentChosen(chosenComment);
                })
                .setNegativeButton(R.string.action_add, (dialog, which) -> {
                    if (mActionListener == null) {
                        return;
                    }
                    mActionListener.OnCommentChosen(mOriginalComment + "\n" + chosenComment);
                })
                .setNeutralButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * The hosting activity must call this; without a listener, picks and dialog answers do
     * nothing.
     */
    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }
}
