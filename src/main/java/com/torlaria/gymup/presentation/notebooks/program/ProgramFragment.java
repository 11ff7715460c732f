/*
 * Shows one program's header (name and description), its ordered list of days and its comment, and
 * handles edits to all three. onCreateView loads the Program from the id argument, builds each
 * section once and then fills it. The update methods run again when child screens return results
 * through onActivityResult. A drag only sets a flag; the new day order is written when the screen
 * pauses and before any menu or action-mode choice is handled. A long click opens an action mode
 * for selecting days to edit or delete; in choose-day mode a tap returns the day id to the host's
 * caller and finishes the host.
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
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.ProgramQuickViewActivity;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback;
import com.torlaria.gymup.presentation.handbooks.program.ThProgramActivity;
import com.torlaria.gymup.presentation.muscle.MuscleAnalyzeActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.torlaria.gymup.presentation.notebooks.training.TrainingStatActivity;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutInfoAeActivity;

import java.util.List;

import timber.log.Timber;

/**
 * Program (program description and list of days).
 * If the mode argument is MODE_CHOOSE_DAY, works in this mode (choose day and return).
 */
public class ProgramFragment extends MyFragment implements DayHolder.ActionListener, ActionMode.Callback {
    /**
     * Result extra key that carries the chosen day id back to the caller. It is set on a direct
     * tap in choose-day mode and when a day screen returns a picked day.
     */
    public final static String OUTINTARG_DAY_ID = "day_id";
    /**
     * Mode value under which tapping a day returns it instead of opening it; any other value,
     * including the -1 default when the argument is absent, means normal viewing.
     */
    public static final int MODE_CHOOSE_DAY = 1;
    // request codes
    private final int REQUEST_PROGRAM_ACTION = 1;
    /**
     * Shared by the day editor and the day screen; the result either carries a picked day id to
     * forward or only triggers a list refresh.
     */
    private final int REQUEST_DAY_ACTION = 2;
    private final int REQUEST_COMMENT_CHOOSING = 3;
    // arguments
    private static final String ARGUMENT_PROGRAM_ID = "program_id";
    private static final String ARGUMENT_MODE = "mode";

    /**
     * Loaded in onCreateView and replaced by a fresh load after the description editor returns OK;
     * every section reads from whichever instance is current.
     */
    private Program mProgram;
    private int mMode;

    private ProgramListener mProgramListener;
    private TextView mTvName, mTvInfo, mTvComment;
    private LinearLayout mLlHint;
    private ItemTouchHelper mItemTouchHelper; // touch helper for dd of items
    private RecyclerView mRvItems;
    private DaysAdapter mAdapter;
    /**
     * Cleared before positions are written, so a second save call with no new drag writes nothing.
     */
    private boolean mIsItemsOrderChanged = false; // indicates if order of items has been changed by dragging


    /**
     * Notifies the host of changes, deletion or cloning; each call is skipped when no listener has
     * been set.
     */
    public interface ProgramListener {
        void onProgramChanged(Program program);

        void onProgramDeleted(Program program);

        void onProgramCloned(Program program);
    }


    /**
     * Packs the program id and display mode into arguments, which onCreateView reads back with -1
     * as the default for both.
     */
    public static ProgramFragment newInstance(long programId, int showMode) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENT_PROGRAM_ID, programId);
        arguments.putInt(ARGUMENT_MODE, showMode);

        ProgramFragment fragment = new ProgramFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setProgramListener(ProgramListener programListener) {
        this.mProgramListener = programListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program, container, false);

        // With no arguments there is no program id, so no view is returned.
        if (getArguments() == null) {
            return null;
        }

        long programId = getArguments().getLong(ARGUMENT_PROGRAM_ID, -1);
        mMode = getArguments().getInt(ARGUMENT_MODE, -1);
        // Any failure to load the program, not only a missing entity, is passed to the host's
        // handler and leaves the fragment without a view.
        try {
            mProgram = new Program(programId);
        } catch (Exception e) {
            mAct.handleNoEntityException();
            return null;
        }

        // Each section's views must be bound before its update method runs, because the update
        // methods use those fields.
        initDescriptionSection(view);
        initTableSection(view);
        initCommentSection(view);

        updateDescriptionSection();
        updateTableSection();
        updateCommentSection();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        savePositionsIfNecessary();
    }

    // обработка возвратов из активиити
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing here.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_PROGRAM_ACTION:
                // If the program can no longer be loaded, the error is only logged and the
                // previous instance stays in mProgram.
                try {
                    mProgram = new Program(mProgram._id);
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
                if (mProgramListener != null) mProgramListener.onProgramChanged(mProgram);
                new Handler().postDelayed(() -> updateDescriptionSection(), 250);
                break;

            case REQUEST_DAY_ACTION:
                // A day screen may return a picked day under "day_id1"; if one is present it is
                // forwarded as OUTINTARG_DAY_ID and the host finishes, otherwise the list is
                // refreshed after 250 ms.
                long dayId = (data == null) ? -1 : data.getLongExtra("day_id1", -1);
                if (dayId != -1) {
                    Intent intent = new Intent();
                    intent.putExtra(OUTINTARG_DAY_ID, dayId);
                    mAct.setResult(Activity.RESULT_OK, intent);
                    mAct.finish();
                } else new Handler().postDelayed(() -> updateTableSection(), 250);
                break;

            case REQUEST_COMMENT_CHOOSING:
                // The chosen comment is saved at once, then shown and reported like a comment
                // typed into the dialog.
                mProgram.comment = data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                mProgram.save();
                updateCommentSection();
                if (mProgramListener != null) mProgramListener.onProgramChanged(mProgram);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_program, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The link to the source handbook program is shown only when srcProgramManualId is not -1.
        menu.findItem(R.id.menu_goToParent).setVisible(mProgram.srcProgramManualId != -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving first means statistics, analysis, clone, export and the other screens all see the
        // dragged order.
        savePositionsIfNecessary();

        int itemId = item.getItemId();
        if (itemId == R.id.menu_stat) {
            Intent intent = TrainingStatActivity.getStartIntent(mAct, mProgram._id, -1, -1, -1);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_analyze) {
            // Unboxes the exercise ids into a primitive array for the analysis intent; for example
            // the list [4, 9] becomes long[]{4, 9}.
            List<Long> thExercisesIds = mProgram.getThExercisesIds();
            long[] thExercisesIdsArr = new long[thExercisesIds.size()];
            int iii = 0;
            for (Long thExerciseId : thExercisesIds) {
                thExercisesIdsArr[iii] = thExerciseId;
                iii++;
            }
            Intent intent = MuscleAnalyzeActivity.getIntent(mAct, thExercisesIdsArr, true, mProgram.getName());
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_clone) {
            // Copies the program with its content, stamped with the current time, and leaves it to
            // the host to show the copy.
            Program clone = ProgramManager.get().addWithContent_fromDB(mProgram, System.currentTimeMillis());
            if (mProgramListener != null) mProgramListener.onProgramCloned(clone);
            return true;
        } else if (itemId == R.id.menu_delete) {
            // The program is deleted only after the user confirms in the dialog.
            mAct.showDeleteDialog(() -> {
                ProgramManager.get().delete(mProgram);
                if (mProgramListener != null) mProgramListener.onProgramDeleted(mProgram);
            });
            return true;
        } else if (itemId == R.id.menu_export) {
            exportToServer();
            return true;
        } else if (itemId == R.id.menu_goToParent) {
            Intent intent = new Intent(mAct, ThProgramActivity.class);
            // The source is stored as a manual id, which is translated to a row id for the
            // handbook screen.
            intent.putExtra("th_program_id", ProgramManager.get().getIdByManualId(mProgram.srcProgramManualId));
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_quickView) {
            Intent intent = ProgramQuickViewActivity.getIntent(mAct, mProgram._id);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_startWorkout) {
            // A workout starts from the program's first day; with no days a toast is shown, and
            // the item still counts as handled.
            Day firstDay = mProgram.getFirstDay();
            if (firstDay == null) {
                Toast.makeText(mAct, R.string.program_noDayFound_error, Toast.LENGTH_SHORT).show();
                return true;
            }
            Intent intent = WorkoutInfoAeActivity.getStartIntent_byDay(mAct, firstDay._id);
            startActivity(intent);
            return true;
        } else return super.onOptionsItemSelected(item);
    }


    // save changed (drag'n'dropped) orders of items if necessary
    private void savePositionsIfNecessary() {
        // Nothing is written unless a drag has started since the last save.
        if (!mIsItemsOrderChanged) return;
        TooltipManager.INSTANCE.fixDrag();
        mIsItemsOrderChanged = false;

        // Renumbers the days from 1 in the current adapter order and saves each one, so three days
        // get orderNum 1, 2 and 3 whatever numbers they had before.
        int orderNum = 1;
        for (Day day : mAdapter.getItems()) {
            day.orderNum = orderNum;
            day.save();
            orderNum++;
        }
    }

    private void exportToServer() {
        FbManager.logEvent("programContent_export");
        // Both callbacks hand their UI work to runOnUiThread before touching views or starting
        // activities.
        ProgramManager.get().exportToServer(mProgram, new ProgramManager.ExportToServerListener() {
            @Override
            public void onSuccess(String programKey, String programUrl) {
                mAct.runOnUiThread(() -> {
                    // Fills the share template with the program name and the returned URL; the
                    // chooser opens only if mAct.checkIntent accepts the send intent.
                    Intent sendIntent = IntentUtils.getSendMsgIntent(String.format(getString(R.string.program_share_msg), mProgram.name, programUrl));
                    if (mAct.checkIntent(sendIntent)) {
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.program_sendProgram_title)));
                    }
                });
            }

            @Override
            public void onError() {
                mAct.runOnUiThread(() -> Toast.makeText(mAct, R.string.program_noConnection_error, Toast.LENGTH_LONG).show());
            }
        });
    }

    // ActionMode methods *********************************************************************
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.activities_cab2, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports the menu as unchanged; the edit item's visibility is set
        // directly in updateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        savePositionsIfNecessary();

        int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {
            List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
            // Edit needs exactly one selected day; any other count leaves the click unhandled.
            if (selectedItemPositions.size() != 1) return false;

            long dayId = mAdapter.getItem(selectedItemPositions.get(0))._id;
            // Program id -1 with a day id opens the editor for an existing day, unlike
            // onFabClicked, which adds one.
            startActivityForResult(DayInfoAeActivity.getStartIntent(mAct, -1, dayId), REQUEST_DAY_ACTION);
            finishActionMode();
            return true;
        } else if (itemId == R.id.menu_delete) {
            mAct.showDeleteDialog(() -> {
                List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
                // Deletes each selected day from the last selected position back to the first,
                // then reloads the list from the program once.
                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                    Day day = mAdapter.getItem(selectedItemPositions.get(i));
                    mProgram.deleteDay(day);
                }
                updateTableSection();
            });
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference is what makes taps open days again instead of toggling selection.
        actionMode = null;
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelections();
        }
    }

    @Override
    public void onFabClicked() {
        // Passing the program id with day id -1 adds a new day to this program.
        startActivityForResult(DayInfoAeActivity.getStartIntent(mAct, mProgram._id, -1), REQUEST_DAY_ACTION);
    }

    @Override
    public void OnItemClick(int position) {
        // Outside action mode a tap opens the day, or returns it in choose-day mode; inside action
        // mode it toggles the selection.
        if (actionMode == null) {
            long dayId = mAdapter.getItem(position)._id;
            if (mMode == MODE_CHOOSE_DAY) {
                Intent intent = new Intent();
                intent.putExtra(OUTINTARG_DAY_ID, dayId);
                mAct.setResult(Activity.RESULT_OK, intent);
                mAct.finish();
            } else {
                startDayActivity(dayId);
            }
        } else {
            mAdapter.toggleSelection(position);
            updateActionMode();
        }
    }

    private void startDayActivity(long dayId) {
        // Maps this fragment's mode to the day screen's flag: 1 when choosing a day, otherwise 0.
        int mode = (mMode == MODE_CHOOSE_DAY) ? 1 : 0;
        startActivityForResult(DayActivity.getIntent(mAct, dayId, mode), REQUEST_DAY_ACTION);
    }

    private void updateActionMode() {
        // Needs a live action mode. The title is the selection count, edit is shown only for
        // exactly one item, and a count of zero ends the mode.
        String title = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
        actionMode.getMenu().findItem(R.id.menu_edit).setVisible(mAdapter.getSelectedItemCount() == 1);
        if (mAdapter.getSelectedItemCount() == 0)
            finishActionMode();
    }

    @Override
    public void OnItemLongClick(int position) {
        // The first long click starts action mode; later long clicks only toggle the selection.
        if (actionMode == null) actionMode = mAct.startSupportActionMode(this);
        mAdapter.toggleSelection(position);
        updateActionMode();
    }

    @Override
    public void OnItemDrag(DayHolder holder) {
        // Dragging is off while items are selected. Any drag that starts marks the order as
        // changed, even if the item is dropped where it began.
        if (actionMode != null) return;
        mItemTouchHelper.startDrag(holder);
        mIsItemsOrderChanged = true;
    }

    @Override
    public void OnItemInfoButtonClick(int position) {
        long dayId = mAdapter.getItem(position)._id;
        startDayActivity(dayId);
    }

    private void initDescriptionSection(View fragmentView) {
        mTvName = fragmentView.findViewById(R.id.tv_name);
        mTvInfo = fragmentView.findViewById(R.id.tv_description);
        // Tapping the header opens the description editor, and an OK result reloads the program.
        fragmentView.findViewById(R.id.ll_infoArea).setOnClickListener(v -> startActivityForResult(ProgramInfoAeActivity.getStartIntent_edit(mAct, mProgram._id), REQUEST_PROGRAM_ACTION));
    }

    private void updateDescriptionSection() {
        mTvName.setText(MyLib.getDotVal(mProgram.color, mProgram.name));
        // Only a null description hides the field; an empty string still shows it.
        if (mProgram.description == null) {
            mTvInfo.setVisibility(View.GONE);
        } else {
            mTvInfo.setVisibility(View.VISIBLE);
            mTvInfo.setText(mProgram.description);
        }
    }

    private void initTableSection(View fragmentView) {
        //-- list of days
        mAdapter = new DaysAdapter();
        mAdapter.setChooseMode(mMode == MODE_CHOOSE_DAY);
        mAdapter.setActionListener(this);
        mRvItems = fragmentView.findViewById(R.id.rv_items);
        mRvItems.setLayoutManager(new LinearLayoutManager(mAct)); // <RecyclerView> needs <LayoutManager>
        mRvItems.setAdapter(mAdapter); // <RecyclerView> items from <Adapter>
        ViewCompat.setNestedScrollingEnabled(mRvItems, false);

        // touch helper for dd of items
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        // The callback passes moves to the adapter; drags are started by hand from OnItemDrag, not
        // by a long press.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRvItems);

        // The hint is visible only when the list is empty, and tapping it opens an explanation of
        // the screen.
        mLlHint = fragmentView.findViewById(R.id.ll_hintRoot);
        mLlHint.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.day_screenDescription_hint)));
    }

    private void initCommentSection(View fragmentView) {
        mTvComment = fragmentView.findViewById(R.id.tv_comment);
        // The dialog starts with the current text, and its result is saved, shown and reported to
        // the listener.
        mTvComment.setOnClickListener(v -> mAct.showCommentDialog(mTvComment.getText().toString(), text -> {
            mProgram.comment = text;
            mProgram.save();
            updateCommentSection();
            if (mProgramListener != null) mProgramListener.onProgramChanged(mProgram);
        }));

        fragmentView.findViewById(R.id.tv_chooseComment).setOnClickListener(v ->
                startActivityForResult(CommentActivity.getIntent(mAct, mTvComment.getText().toString(), CommentActivity.TYPE_PROGRAM_COMMENT), REQUEST_COMMENT_CHOOSING));
    }

    private void updateCommentSection() {
        // A null comment leaves whatever text the view already shows.
        if (mProgram.comment != null) mTvComment.setText(mProgram.comment);
    }

    private void updateTableSection() {
        updateListSmart();
        // Uses the adapter's real item count to decide whether the empty-list hint is shown.
        mLlHint.setVisibility((mAdapter.getRealItemCount() == 0) ? View.VISIBLE : View.GONE);
        // After a reload the selection is cleared without notifying, and updateActionMode then
        // runs, which ends the mode when the count is zero.
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelectionsWithoutNotifying();
            updateActionMode();
        }
    }

    private void updateListSmart() {
        // Diffs the adapter's current days against a fresh load, swaps the list in without
        // notifying, then dispatches only the computed changes.
        List<Day> dstDays = mProgram.getDays();
        DayDiffUtilCallback diffUtilCallback = new DayDiffUtilCallback(mAdapter.getItems(), dstDays);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffUtilCallback);
        mAdapter.setItemsNoNotify(dstDays);
        MyLib.smartDispatchUpdatesTo(mRvItems, diffResult, mAdapter);
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }
}
