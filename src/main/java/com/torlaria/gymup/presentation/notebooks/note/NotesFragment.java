/*
 * Lists notes with selection, deletion and drag reordering. Notes come from GetNotesUseCase and
 * reach the adapter as a DiffUtil diff. An EventBus listener only sets a dirty flag, and the list
 * reloads on the next onResume. A long click opens a contextual action mode in which clicks toggle
 * selection and delete removes the selected notes; outside that mode, clicks open the editor and
 * the drag handle reorders rows. A reorder only sets a flag and is written back as order numbers
 * on pause or before an action item runs.
 */
package com.torlaria.gymup.presentation.notebooks.note;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.feature.note.domain.model.Note;
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase;
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesUseCase;
import com.torlaria.gymup.feature.note.domain.usecase.SaveNoteUseCase;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class NotesFragment extends MyFragment implements NoteHolder.ActionListener, ActionMode.Callback {
    private EventBus.NoteChangeListener mNoteChangeListener;
    private NotesAdapter mAdapter;
    private RecyclerView mRvItems;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayout mLlHint;
    private boolean mIsItemsOrderChanged = false; //true, если был изменён порядок строк
    /**
     * Set by the bus listener and cleared at the start of every updateTableSection.
     */
    private boolean mNotesChanged = false;

    public static NotesFragment newInstance() {
        return new NotesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        initTableSection(view);
        updateTableSection();

        // The listener is created and registered once per fragment instance, even when the view is
        // recreated, and is removed in onDestroy.
        if (mNoteChangeListener == null) {
            mNoteChangeListener = () -> mNotesChanged = true;
            EventBus.addListener(mNoteChangeListener);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNotesChanged) {
            // The reload runs 250 ms later instead of inside onResume.
            new Handler().postDelayed(this::updateTableSection, 250);
            fixContentChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        savePositionsIfNecessary();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.activities_cab, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any pending reorder is saved first, so it is persisted before the list is reloaded after
        // deletion.
        savePositionsIfNecessary();

        if (item.getItemId() == R.id.menu_delete) {
            mAct.showDeleteDialog(() -> {

                DeleteNoteUseCase deleteNoteUseCase = KoinJavaComponent.get(DeleteNoteUseCase.class);
                List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
                // Positions are resolved against the adapter's list, which does not change during
                // this loop; updateTableSection replaces it only afterwards.
                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                    deleteNoteUseCase.execute(mAdapter.getItem(selectedItemPositions.get(i)).getId());
                }
                // Selection is cleared silently because the refresh below rebinds the rows.
                // Clearing it before updateTableSection also means that method sees no selection
                // and skips updateActionMode.
                mAdapter.clearSelectionsWithoutNotifying();
                finishActionMode();
                updateTableSection();
                fixContentChanged();
            });
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;

        // Clearing here with notification removes the highlights whenever the mode ends with rows
        // still selected.
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelections();
        }
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    @Override
    public void onFabClicked() {
        // -1 is not above zero, so the editor receives no compose time.
        Intent intent = NoteInfoAeActivity.getStartIntent_add(mAct, -1);
        startActivity(intent);
    }

    @Override
    public void OnItemClick(int position) {
        if (actionMode == null) { // ничего не выделено
            Note note = mAdapter.getItem(position);
            Intent intent = NoteInfoAeActivity.getStartIntent_edit(mAct, note.getId());
            startActivity(intent);
        } else {
            mAdapter.toggleSelection(position);
            updateActionMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.removeListener(mNoteChangeListener);
    }

    private void savePositionsIfNecessary() {
        if (!mIsItemsOrderChanged) return;
        TooltipManager.INSTANCE.fixDrag();
        mIsItemsOrderChanged = false;

        SaveNoteUseCase saveNoteUseCase = KoinJavaComponent.get(SaveNoteUseCase.class);
        // Order numbers count down from the item count: with three notes, the top row gets 3, the
        // next 2 and the last 1. Every note is saved, not only those that moved.
        int orderNum = mAdapter.getItemCount();
        for (Note item : mAdapter.getItems()) {
            item.setOrderNum(orderNum);
            saveNoteUseCase.execute(item);
            orderNum--;
        }
    }

    /**
     * Expects an active actionMode; toggling off the last selected row closes the mode.
     */
    private void updateActionMode() {
        String title = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(title);

        if (mAdapter.getSelectedItemCount() == 0) {
            finishActionMode();
        }
    }

    @Override
    public void OnItemLongClick(int position) {
        if (actionMode == null) {
            actionMode = mAct.startSupportActionMode(this);
        }
        mAdapter.toggleSelection(position);
        updateActionMode();
    }

    @Override
    public void OnItemDrag(com.torlaria.gymup.presentation.notebooks.note.NoteHolder holder) {
        // Dragging is ignored while selecting. Starting a drag only sets the flag;
        // savePositionsIfNecessary writes the new order later.
        if (actionMode == null) {
            mItemTouchHelper.startDrag(holder);
            mIsItemsOrderChanged = true;
            fixContentChanged();
        }
    }

    private void initTableSection(View rootView) {
        mAdapter = new NotesAdapter();
        mAdapter.setActionListener(this);

        mRvItems = rootView.findViewById(R.id.rv_items);
        mRvItems.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems.setAdapter(mAdapter);
        ViewCompat.setNestedScrollingEnabled(mRvItems, false);

        // setup drag
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        // The callback receives the adapter, whose item order savePositionsIfNecessary later reads
        // back.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRvItems);

        mLlHint = rootView.findViewById(R.id.ll_hintRoot);
        mLlHint.setOnClickListener(v -> {
            mAct.showHintDialog(getString(R.string.note_screenInfo_hint));
        });
    }

    private void updateTableSection() {
        mNotesChanged = false;
        updateListSmart();
        // The hint shows only when the adapter has no real items.
        mLlHint.setVisibility(mAdapter.getRealItemCount() != 0 ? View.GONE : View.VISIBLE);

        // A reload can move the selected positions, so any selection is dropped; updateActionMode
        // then sees zero and closes the mode.
        if (mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelectionsWithoutNotifying();
            updateActionMode();
        }
    }

    private void updateListSmart() {
        // Важно, чтобы тут было 2 разных списка (один используется в адаптере)
        // иначе, DiffUtil.calculateDiff не подействует.
        List<Note> newNotes = ((GetNotesUseCase) KoinJavaComponent.get(GetNotesUseCase.class)).execute();
        // The diff runs from the adapter's current list to the new one before the adapter switches
        // lists without notifying; dispatching the result afterwards updates only the rows that
        // changed.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new NoteDiffUtilCallback(mAdapter.getItems(), newNotes));
        mAdapter.setItemsNoNotify(newNotes);
        MyLib.smartDispatchUpdatesTo(mRvItems, result, mAdapter);
    }

}
