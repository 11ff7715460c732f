/*
 * Lists the user's programs and lets the user open, edit, delete, add or import them, or pick one
 * and hand its id back to the calling activity. onCreateView builds the list, registers a
 * ProgramManager change listener that only raises a flag, and may start an import or the add sheet
 * straight away. onResume refreshes the list when that flag is set, and updateTableSection
 * re-diffs the list against ProgramManager's programs. A long press starts an action mode in which
 * taps toggle selection, and updateActionMode keeps its title and menu in step with the selected
 * count. Results from the handbook and program screens return through onActivityResult under
 * REQUEST_PROGRAM_ACTION.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback;
import com.torlaria.gymup.presentation.handbooks.HandbookActivity;
import com.torlaria.gymup.presentation.notebooks.AddProgramBottomSheetFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import timber.log.Timber;

/**
 * Список программ. Возможен выбор программы (если mIsSelectionMode == true).
 */
public class ProgramsFragment extends MyFragment {

    /**
     * Result extra key; the result intents below write the same "program_id" text as a literal.
     */
    public final static String OUTINTARG_PROGRAM_ID = "program_id";

    private static final String ARGUMENT_IS_SELECTION_MODE = "isSelectionMode";
    private static final String ARGUMENT_ADD_ON_OPEN = "addOnOpen";
    private static final String ARGUMENT_IMPORT_CODE = "importCode";

    private boolean mIsSelectionMode; // если true, то возращаем выбранную программу вызвавшей активности
    private LinearLayout mLlHint;
    private RecyclerView mRvItems;
    private ProgramsAdapter mAdapter;
    private ProgramManager.ProgramChangeListener mProgramChangeListener;

    private final int REQUEST_PROGRAM_ACTION = 1; // идентификатор для вызова программы
    /**
     * Set by the ProgramManager change listener and cleared by updateTableSection, so a change
     * made while another screen is open triggers one refresh on return.
     */
    private boolean mProgramsChanged = false;

    public static ProgramsFragment newInstance(boolean isSelectionMode,
                                               boolean addOnOpen,
                                               @Nullable String importCode) {
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_IS_SELECTION_MODE, isSelectionMode);
        args.putBoolean(ARGUMENT_ADD_ON_OPEN, addOnOpen);
        args.putString(ARGUMENT_IMPORT_CODE, importCode);
        ProgramsFragment fragment = new ProgramsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_programs, container, false);

        // Without arguments no view is returned and nothing below is set up.
        if (getArguments() == null) return null;
        mIsSelectionMode = getArguments().getBoolean(ARGUMENT_IS_SELECTION_MODE, false);
        boolean isAddOnOpen = getArguments().getBoolean(ARGUMENT_ADD_ON_OPEN, false);
        String importCode = getArguments().getString(ARGUMENT_IMPORT_CODE);

        initTableSection(root);
        updateTableSection();

        setHasOptionsMenu(true);

        // A listener left from an earlier view of this fragment is removed first, so at most one
        // is registered.
        if (mProgramChangeListener != null) ProgramManager.get().removeListener(mProgramChangeListener);
        // The listener only raises the flag; the list itself is refreshed later, in onResume.
        mProgramChangeListener = () -> mProgramsChanged = true;
        ProgramManager.get().addListener(mProgramChangeListener);

        // An import code takes priority: when one is present the add sheet is not opened even if
        // addOnOpen is true.
        if (importCode != null) {
            showSuggestImportProgramDialog(importCode);
        } else if (isAddOnOpen) {
            onFabClicked();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mProgramsChanged) {
            // The refresh runs 250 ms later on the thread's looper, not inside onResume itself.
            new Handler().postDelayed(this::updateTableSection, 250);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        ProgramManager.get().removeListener(mProgramChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PROGRAM_ACTION:
                // A "program_id1" extra means the program screen picked this notebook program; its
                // id is passed on to the caller and this screen closes.
                long program_id = (data == null) ? -1 : data.getLongExtra("program_id1", -1);
                if (program_id != -1) { // выибрали нашу программу
                    Intent intentTr = new Intent();
                    intentTr.putExtra("program_id", program_id);
                    mAct.setResult(Activity.RESULT_OK, intentTr);
                    mAct.finish();
                    return;
                }
                long th_program_id = (data == null) ? -1 : data.getLongExtra("th_program_id", -1);
                // A "th_program_id" extra names a handbook program, which is copied into the
                // user's programs with the current time; if it cannot be loaded, the error is only
                // logged.
                if (th_program_id != -1) { // выибрали программу справочника, берём её для своего блокнота
                    Program thProgram = null;
                    try {
                        thProgram = new Program(th_program_id);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    if (thProgram != null) {
                        ProgramManager.get().addWithContent_fromDB(thProgram, System.currentTimeMillis());
                        fixContentChanged();
                    }
                }
        }
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    @Override
    public void onFabClicked() {
        // { add(from db), add, add(import by code) }
        AddProgramBottomSheetFragment bottomSheetDialogFragment = AddProgramBottomSheetFragment.newInstance(mAct);
        bottomSheetDialogFragment.setBottomSheetListener(new AddProgramBottomSheetFragment.BottomSheetListener() {
            @Override
            public void onChooseFromHandbook() {
                Intent actionIntent = HandbookActivity.getStartIntent_choosing(
                        mAct, HandbookActivity.HANDBOOK_ID_PROGRAMS);
                // The chosen handbook program comes back through onActivityResult as
                // "th_program_id".
                startActivityForResult(actionIntent, REQUEST_PROGRAM_ACTION);
            }

            @Override
            public void onMakeYourself() {
                Intent actionIntent = ProgramInfoAeActivity.getStartIntent_add(mAct, System.currentTimeMillis());
                // No result is awaited here; the new program is added by the editing screen
                // itself.
                startActivity(actionIntent);
            }

            @Override
            public void onImportByCode(String importCode) {
                importProgramByCode(importCode);
            }
        });
        bottomSheetDialogFragment.show(mAct.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    private void showSuggestImportProgramDialog(String code) {
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.program_importProgram_title)
                .setMessage(getString(R.string.program_importProgram_msg, code))
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.program_import_action, (dialog, which) -> {
                    importProgramByCode(code);
                })
                .show();
    }

    private void importProgramByCode(String code) {
        // The callbacks are switched to the UI thread before touching views or showing toasts.
        ProgramManager.get().addFromServer(code, System.currentTimeMillis(), new ProgramManager.ImportFromServerListener() {
            @Override
            public void onSuccess(Program program) {
                mAct.runOnUiThread(() -> {
                    updateTableSection();
                    fixContentChanged();
                    FbManager.logEvent("program_imported");
                });
            }

            @Override
            public void onError(int errCode) {
                mAct.runOnUiThread(() -> {
                    switch (errCode) {
                        case 1: // format error
                            Toast.makeText(mAct, R.string.program_format_error, Toast.LENGTH_LONG).show();
                            break;
                        case 2: // program requires the paid version
                            Toast.makeText(mAct, R.string.program_proParent_error, Toast.LENGTH_LONG).show();
                            FbManager.logEvent("program_importPaidError");
                            break;
                        default: // connection, code and unknown errors
                            Toast.makeText(mAct, R.string.program_connectionOrCode_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void initTableSection(View root) {
        mAdapter = new ProgramsAdapter();
        // Choose mode must reach the adapter before any rows are bound.
        mAdapter.setChooseMode(mIsSelectionMode);
        mAdapter.setActionListener(new ProgramHolder.ActionListener() {
            @Override
            public void OnItemClick(int pos) {
                // Outside action mode a tap either returns the program id to the caller (selection
                // mode) or opens the program with mode 0; inside action mode it only toggles the
                // row's selection.
                if (actionMode == null) {
                    long programId = mAdapter.getItem(pos)._id;
                    if (mIsSelectionMode) { // если включен режим выбора элемента
                        Intent intentTr = new Intent();
                        intentTr.putExtra("program_id", programId);
                        mAct.setResult(Activity.RESULT_OK, intentTr);
                        mAct.finish();
                    } else { // иначе показываем программу на просмотр
                        Intent intent = ProgramActivity.getIntent(mAct, programId, 0);
                        startActivity(intent);
                    }
                } else { // если включен режим «действия»
                    mAdapter.toggleSelection(pos);
                    updateActionMode();
                }
            }

            @Override
            public void OnItemLongClick(int pos) {
                // Only the first long press starts action mode; every long press, this one
                // included, then toggles the pressed row.
                if (actionMode == null) {
                    // Активизируем режим «действия»
                    actionMode = mAct.startSupportActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            MenuInflater menuInflater = mode.getMenuInflater();
                            menuInflater.inflate(R.menu.activities_cab2, menu);
                            return true;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
                            int itemId = item.getItemId();
                            if (itemId == R.id.menu_edit) {
                                List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
                                // Editing needs exactly one selected row; with any other count the
                                // menu action is not handled.
                                if (selectedItemPositions.size() != 1) {
                                    return false;
                                }
                                long modeId = mAdapter.getItem(selectedItemPositions.get(0))._id;
                                Intent intent = ProgramInfoAeActivity
                                        .getStartIntent_edit(mAct, modeId);
                                startActivity(intent);

                                finishActionMode();
                                return true;
                            } else if (itemId == R.id.menu_delete) {
                                mAct.showDeleteDialog(() -> {
                                    List<Integer> selectedItemPositions1 = mAdapter.getSelectedItems();
                                    // Selected programs are deleted from the last selected
                                    // position back to the first, then the selection is dropped
                                    // without redrawing, because updateTableSection re-diffs the
                                    // list right after.
                                    for (int i = selectedItemPositions1.size() - 1; i >= 0; i--) {
                                        ProgramManager.get().delete(mAdapter.getItem(selectedItemPositions1.get(i)));
                                    }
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
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Clearing the field lets the next long press start a fresh action
                            // mode, and any selection left over is cleared with a redraw.
                            actionMode = null;
                            if (mAdapter.getSelectedItemCount() > 0) {
                                mAdapter.clearSelections();
                            }
                        }
                    });
                }
                mAdapter.toggleSelection(pos);
                updateActionMode();
            }

            @Override
            public void OnItemInfoButtonClick(int position) {
                long programId = mAdapter.getItem(position)._id;
                // Mode 1 opens the program for a result, handled in onActivityResult as
                // REQUEST_PROGRAM_ACTION.
                Intent intent = ProgramActivity.getIntent(mAct, programId, 1);
                startActivityForResult(intent, REQUEST_PROGRAM_ACTION);
            }
        });

        mRvItems = root.findViewById(R.id.rv_items);
        mRvItems.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems.setAdapter(mAdapter);
        ViewCompat.setNestedScrollingEnabled(mRvItems, false);

        // Touch gestures on the rows are routed to the adapter through this callback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRvItems);

        mLlHint = root.findViewById(R.id.ll_hintRoot);
        // Tapping the hint area opens the screen's description hint.
        mLlHint.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.program_screenDescription_hint)));
    }

    private void updateTableSection() {
        // Clearing the flag first means a change that comes in during or after this refresh
        // triggers another one.
        mProgramsChanged = false;
        updateListSmart();
        // The hint is shown only when the list has no programs, for example after the last one is
        // deleted.
        mLlHint.setVisibility((mAdapter.getRealItemCount() == 0) ? View.VISIBLE : View.GONE);
        if (mAdapter.getSelectedItemCount() > 0) {
            // Positions may point to different programs after the diff, so stale selections are
            // dropped and the action mode is updated, which closes it since the count is now 0.
            mAdapter.clearSelectionsWithoutNotifying();
            updateActionMode();
        }
    }

    private void updateListSmart() {
        List<Program> list = ProgramManager.get().getUserPrograms();
        // The diff must use the adapter's old items before setItemsNoNotify swaps in the new list;
        // the updates are then dispatched so only changed rows redraw.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ProgramDiffUtilCallback(mAdapter.getItems(), list));
        mAdapter.setItemsNoNotify(list);
        MyLib.smartDispatchUpdatesTo(mRvItems, diffResult, mAdapter);
    }

    /**
     * Обновление менюшек в зависимости от выделенных итемов.
     */
    private void updateActionMode() {
        // The title is the selected count, for example "3" with three rows selected.
        String title = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
        MenuItem miEdit = actionMode.getMenu().findItem(R.id.menu_edit);
        miEdit.setVisible(mAdapter.getSelectedItemCount() == 1);
        // выходим из режима CAB, если список итемов пуст
        if (mAdapter.getSelectedItemCount() == 0) {
            finishActionMode();
        }
    }
}
