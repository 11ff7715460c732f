/*
 * Shows a dashboard of five short notebook sections: workouts, programs, body measurements, body
 * photos and notes. Each section has a title, a short list of recent items and a link to the full
 * notebook screen. An init method per section binds its views, click handlers and adapter, and an
 * update method loads the latest items and applies a DiffUtil result to that adapter. onCreateView
 * initialises and fills all sections and registers one change listener per data source. Those
 * listeners only raise per-section dirty flags, which onResume uses to reload just the changed
 * sections; onDestroyView removes the listeners again.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.EventBus;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotoManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.feature.note.domain.model.Note;
import com.torlaria.gymup.feature.note.domain.usecase.GetLastNotesUseCase;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamActivity;
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamAdapter;
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamDiffUtilCallback;
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamHolder;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotoAdapter;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotoDiffUtilCallback;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotoHolder;
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotoViewActivity;
import com.torlaria.gymup.presentation.notebooks.note.NoteDiffUtilCallback;
import com.torlaria.gymup.presentation.notebooks.note.NoteHolder;
import com.torlaria.gymup.presentation.notebooks.note.NoteInfoAeActivity;
import com.torlaria.gymup.presentation.notebooks.note.NotesAdapter;
import com.torlaria.gymup.presentation.notebooks.program.ProgramActivity;
import com.torlaria.gymup.presentation.notebooks.program.ProgramDiffUtilCallback;
import com.torlaria.gymup.presentation.notebooks.program.ProgramHolder;
import com.torlaria.gymup.presentation.notebooks.program.ProgramsAdapter;
import com.torlaria.gymup.presentation.notebooks.training.TrainingStatActivity;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutActivity;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutDiffUtilCallback;
import com.torlaria.gymup.presentation.notebooks.training.WorkoutsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class NotebooksFragment extends MyFragment {

    private NestedScrollView mNsvRoot;
    /**
     * Views and adapters are numbered by section: 1 workouts, 2 programs, 3 body measurements, 4
     * body photos, 5 notes.
     */
    private TextView mTvNoItems1, mTvNoItems2, mTvNoItems3, mTvNoItems4, mTvNoItems5;
    private RecyclerView mRvItems1, mRvItems2, mRvItems3, mRvItems4, mRvItems5;
    private WorkoutsAdapter mAdapter1;
    private ProgramsAdapter mAdapter2;
    private BParamAdapter mAdapter3;
    private BPhotoAdapter mAdapter4;
    private NotesAdapter mAdapter5;

    /**
     * Each listener is kept in a field so that the same instance can be removed in onDestroyView.
     * Each boolean is its section's dirty flag: the listener sets it and the matching update
     * method clears it.
     */
    private WorkoutManager.WorkoutChangeListener mWorkoutChangeListener;
    private boolean mWorkoutsChanged = false;
    private ProgramManager.ProgramChangeListener mProgramChangeListener;
    private boolean mProgramsChanged = false;
    private BParamManager.BParamChangeListener mBParamChangeListener;
    private boolean mBParamsChanged = false;
    private BPhotoManager.BPhotoChangeListener mBPhotoChangeListener;
    private boolean mBPhotosChanged = false;
    private EventBus.NoteChangeListener mNoteChangeListener;
    private boolean mNotesChanged = false;


    public static NotebooksFragment newInstance() {
        return new NotebooksFragment();
    }

    /*-- OVERRIDED METHODS -----------------------------------------------------------------------*/

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notebooks, container, false);
        // Enables the options menu that holds the statistics item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        mNsvRoot = view.findViewById(R.id.nsv_root);

        // All sections must be initialised before any update, because the update methods use the
        // adapters and recycler views created in the init methods.
        initWorkoutsSection(view.findViewById(R.id.vg_workoutsSection));
        initProgramsSection(view.findViewById(R.id.vg_programsSection));
        initBParamsSection(view.findViewById(R.id.vg_bParamsSection));
        initBPhotosSection(view.findViewById(R.id.vg_bPhotosSection));
        initNotesSection(view.findViewById(R.id.vg_notesSection));

        // The first fill runs directly, so the view shows current data without waiting for a
        // change or for onResume.
        updateWorkoutsSection();
        updateProgramsSection();
        updateBParamsSection();
        updateBPhotosSection();
        updateNotesSection();

        // Listeners are registered after the first fill and only mark their section dirty. No
        // reload runs from the listener itself, so several changes while the fragment is away cost
        // a single refresh on the next resume.
        mWorkoutChangeListener = workout -> mWorkoutsChanged = true;
        WorkoutManager.get().addWorkoutChangeListener(mWorkoutChangeListener);

        mProgramChangeListener = () -> mProgramsChanged = true;
        ProgramManager.get().addListener(mProgramChangeListener);

        mBParamChangeListener = () -> mBParamsChanged = true;
        BParamManager.get().addListener(mBParamChangeListener);

        mBPhotoChangeListener = () -> mBPhotosChanged = true;
        BPhotoManager.get().addListener(mBPhotoChangeListener);

        mNoteChangeListener = () -> mNotesChanged = true;
        EventBus.addListener(mNoteChangeListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only flagged sections are reloaded. The flags are read again when the posted task runs,
        // so a flag that changed during the delay is still respected.
        if (mWorkoutsChanged || mProgramsChanged || mBParamsChanged || mBPhotosChanged || mNotesChanged) {
            // обновляем изменившиеся секции с небольшой задержкой
            new Handler().postDelayed(() -> {
                if (mWorkoutsChanged) updateWorkoutsSection();
                if (mProgramsChanged) updateProgramsSection();
                if (mBParamsChanged) updateBParamsSection();
                if (mBPhotosChanged) updateBPhotosSection();
                if (mNotesChanged) updateNotesSection();
            }, 250);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal mirrors the registration in onCreateView, so each view lifetime adds and removes
        // exactly one listener per data source.
        WorkoutManager.get().removeListener(mWorkoutChangeListener);
        ProgramManager.get().removeListener(mProgramChangeListener);
        BParamManager.get().removeListener(mBParamChangeListener);
        BPhotoManager.get().removeListener(mBPhotoChangeListener);
        EventBus.removeListener(mNoteChangeListener);
    }


    /*-- Options Menu ---------------------------------------------------------------------------*/

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_notebooks, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_showStat) {
            // Opens the statistics screen with -1 for each of its four numeric arguments.
            startActivity(TrainingStatActivity.getStartIntent(mAct, -1, -1, -1, -1));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void scrollContentToTop() {
        // Scrolls the outer scroll view, which holds all five sections, back to the top.
        mNsvRoot.smoothScrollTo(0, 0);
    }


    /*-- additional METHODS ----------------------------------------------------------------------*/

    private void initProgramsSection(View item) {
        // Every section layout uses the same child ids, so the same lookups fill the title, list
        // and empty label of whichever section view is passed in.
        final FrameLayout flMoreSection = item.findViewById(R.id.fl_moreSection);
        TextView tvTitle2 = item.findViewById(R.id.tv_title);
        mRvItems2 = item.findViewById(R.id.rv_items);
        mTvNoItems2 = item.findViewById(R.id.tv_noItems);

        // Both the more area and the empty label open the full notebook, so the notebook can still
        // be reached when the list is empty.
        View.OnClickListener onClickListener = view ->
                startActivity(NotebookActivity.getStartIntent(mAct, NotebookActivity.NOTEBOOK_ID_PROGRAMS));
        flMoreSection.setOnClickListener(onClickListener);
        mTvNoItems2.setOnClickListener(onClickListener);

        tvTitle2.setText(R.string.title_program);

        // recycler view
        mAdapter2 = new ProgramsAdapter();
        // Only a tap does anything in this compact list; the long-click and info-button callbacks
        // are left empty.
        mAdapter2.setActionListener(new ProgramHolder.ActionListener() {
            @Override
            public void OnItemClick(int position) {
                // The cast to Program requires this adapter to hold only Program items.
                long programId = ((Program) mAdapter2.getItem(position))._id;
                Intent intent = ProgramActivity.getIntent(mAct, programId, -1);
                startActivity(intent);
            }

            @Override
            public void OnItemLongClick(int position) {
            }

            @Override
            public void OnItemInfoButtonClick(int position) {
            }
        });
        mRvItems2.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems2.setAdapter(mAdapter2);
        // Nested scrolling is turned off so that the list does not scroll by itself inside the
        // outer scroll view, which moves all sections together.
        ViewCompat.setNestedScrollingEnabled(mRvItems2, false);
    }

    private void updateProgramsSection() {
        // Cleared before loading, so a change reported after this point marks the section dirty
        // again for the next resume.
        mProgramsChanged = false;

        List<Program> newItems = ProgramManager.get().getLastPrograms(3);
        // The diff is computed against the items still in the adapter, before they are swapped.
        // setItemsNoNotify then replaces them silently, and only the diff result tells the
        // recycler view what changed, so rows are inserted or removed instead of the list being
        // redrawn. Example: if the callback matches old items A B C with new items D A B, the
        // result is one insert at the top and one removal at the end.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ProgramDiffUtilCallback(mAdapter2.getItems(), newItems));
        mAdapter2.setItemsNoNotify(newItems);
        MyLib.smartDispatchUpdatesTo(mRvItems2, diffResult, mAdapter2);

        // no items textview
        mTvNoItems2.setVisibility(mAdapter2.getRealItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initWorkoutsSection(View item) {
        final FrameLayout flMoreSection = item.findViewById(R.id.fl_moreSection);
        TextView tvTitle1 = item.findViewById(R.id.tv_title);
        mRvItems1 = item.findViewById(R.id.rv_items);
        mTvNoItems1 = item.findViewById(R.id.tv_noItems);

        View.OnClickListener onClickListener = view -> {
            Intent intent = NotebookActivity.getStartIntent(mAct, NotebookActivity.NOTEBOOK_ID_WORKOUTS);
            startActivity(intent);
        };
        flMoreSection.setOnClickListener(onClickListener);
        mTvNoItems1.setOnClickListener(onClickListener);

        tvTitle1.setText(R.string.workout_workouts_title);

        // recycler view
        mAdapter1 = new WorkoutsAdapter();
        mAdapter1.setActionListener(itemIndex -> {
            // The cast requires every item of this adapter to be a Workout.
            long workoutId = ((Workout) mAdapter1.getItem(itemIndex))._id;
            Intent intent = WorkoutActivity.getStartIntent(mAct, workoutId);
            startActivity(intent);
        });
        mRvItems1.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems1.setAdapter(mAdapter1);
        ViewCompat.setNestedScrollingEnabled(mRvItems1, false);
    }

    private void updateWorkoutsSection() {
        mWorkoutsChanged = false;

        // Uses the same diff-then-swap order as the programs section and asks the manager for the
        // latest three workouts.
        List<Workout> newItems = WorkoutManager.get().getLastWorkouts(3);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new WorkoutDiffUtilCallback(mAdapter1.getItems(), newItems));
        mAdapter1.setItemsNoNotify(newItems);
        MyLib.smartDispatchUpdatesTo(mRvItems1, diffResult, mAdapter1);

        // no items textview
        mTvNoItems1.setVisibility(mAdapter1.getRealItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initBParamsSection(View item) {
        final FrameLayout flMoreSection = item.findViewById(R.id.fl_moreSection);
        TextView tvTitle3 = item.findViewById(R.id.tv_title);
        mRvItems3 = item.findViewById(R.id.rv_items);
        mTvNoItems3 = item.findViewById(R.id.tv_noItems);

        View.OnClickListener onClickListener = view ->
                startActivity(NotebookActivity.getStartIntent(mAct, NotebookActivity.NOTEBOOK_ID_BPARAMS));
        flMoreSection.setOnClickListener(onClickListener);
        mTvNoItems3.setOnClickListener(onClickListener);

        tvTitle3.setText(R.string.bParam_bodyMeasurements_title);

        // recycler view
        mAdapter3 = new BParamAdapter(mAct);
        mAdapter3.setListener(new BParamHolder.BParamListener() {
            @Override
            public void OnBParamClick(int position) {
                // The adapter holds Combinable items of several types, so a tap opens the
                // measurement editor only for a type 3 item. Taps on items of any other type do
                // nothing.
                Combinable item = mAdapter3.getItems().get(position);
                // 3 - тип элемента "замер"
                if (item.getItemType() == 3) {
                    long bParamId = ((BParam) item)._id;
                    Intent intent = BParamActivity.getStartIntent_edit(mAct, bParamId);
                    startActivity(intent);
                }
            }

            @Override
            public void OnBParamLongClick(int position) {
            }
        });
        mRvItems3.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems3.setAdapter(mAdapter3);
        ViewCompat.setNestedScrollingEnabled(mRvItems3, false);
    }

    private void updateBParamsSection() {
        mBParamsChanged = false;

        // The manager returns BParam objects, but the diff callback and the adapter work on
        // Combinable lists, so the result is copied into new ArrayLists typed to match. The diff
        // and the adapter therefore each get their own list.
        List<BParam> newItems = BParamManager.get().getLastBParams(3);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new BParamDiffUtilCallback(
                        mAdapter3.getItems(),
                        new ArrayList<>(newItems)));
        mAdapter3.setItemsNoNotify(new ArrayList<Combinable>(newItems));
        MyLib.smartDispatchUpdatesTo(mRvItems3, diffResult, mAdapter3);

        // no items textview
        mTvNoItems3.setVisibility(mAdapter3.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initBPhotosSection(View item) {
        final FrameLayout flMoreSection = item.findViewById(R.id.fl_moreSection);
        TextView tvTitle4 = item.findViewById(R.id.tv_title);
        mRvItems4 = item.findViewById(R.id.rv_items);
        mTvNoItems4 = item.findViewById(R.id.tv_noItems);

        View.OnClickListener onClickListener = view ->
                startActivity(NotebookActivity.getStartIntent(mAct, NotebookActivity.NOTEBOOK_ID_BPHOTOS));
        flMoreSection.setOnClickListener(onClickListener);
        mTvNoItems4.setOnClickListener(onClickListener);

        tvTitle4.setText(R.string.bPhoto_bodyPhoto_title);

        // recycler view
        mAdapter4 = new BPhotoAdapter(mAct);
        mAdapter4.setListener(new BPhotoHolder.BPhotoListener() {
            @Override
            public void OnBPhotoClick(int position) {
                Combinable item = mAdapter4.getItems().get(position);
                // 7 - тип элемента "фото"
                if (item.getItemType() == 7) {
                    long bPhotoId = ((BPhoto) item)._id;
                    Intent intent = new Intent(mAct, BPhotoViewActivity.class);
                    // The viewer takes an array of ids under bphoto_ids; here the array holds only
                    // the tapped photo.
                    intent.putExtra("bphoto_ids", new long[]{bPhotoId});
                    startActivity(intent);
                }
            }

            @Override
            public void OnBPhotoLongClick(int position) {
            }
        });
        // A three-column grid; with at most six photos loaded below, it fills at most two rows.
        mRvItems4.setLayoutManager(new GridLayoutManager(mAct, 3));
        mRvItems4.setAdapter(mAdapter4);
        ViewCompat.setNestedScrollingEnabled(mRvItems4, false);
    }

    private void updateBPhotosSection() {
        mBPhotosChanged = false;

        // Six photos are fetched, not three as in the other sections, so the grid can show two
        // full rows when enough photos exist.
        List<BPhoto> newItems = BPhotoManager.get().getLastBPhotos(6);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new BPhotoDiffUtilCallback(
                        mAdapter4.getItems(),
                        new ArrayList<>(newItems)));
        // As with measurements, the photos are copied into a Combinable list before the silent
        // swap, and the diff computed above is dispatched afterwards.
        mAdapter4.setItemsNoNotify(new ArrayList<Combinable>(newItems));
        MyLib.smartDispatchUpdatesTo(mRvItems4, diffResult, mAdapter4);

        // no items textview
        mTvNoItems4.setVisibility(mAdapter4.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initNotesSection(View item) {
        final FrameLayout flMoreSection = item.findViewById(R.id.fl_moreSection);
        TextView tvTitle5 = item.findViewById(R.id.tv_title);
        mRvItems5 = item.findViewById(R.id.rv_items);
        mTvNoItems5 = item.findViewById(R.id.tv_noItems);

        View.OnClickListener onClickListener = view ->
                startActivity(NotebookActivity.getStartIntent(mAct, NotebookActivity.NOTEBOOK_ID_NOTES));
        flMoreSection.setOnClickListener(onClickListener);
        mTvNoItems5.setOnClickListener(onClickListener);

        tvTitle5.setText(R.string.note_notes_title);

        // recycler view
        mAdapter5 = new NotesAdapter();
        // Drag handles are hidden, and the OnItemDrag callback below does nothing, so notes cannot
        // be reordered from this compact list.
        mAdapter5.hideDragHandles();
        mAdapter5.setActionListener(new NoteHolder.ActionListener() {
            @Override
            public void OnItemClick(int position) {
                // Notes expose their id through getId, while the other sections read an _id field.
                long noteId = mAdapter5.getItem(position).getId();
                Intent intent = NoteInfoAeActivity.getStartIntent_edit(mAct, noteId);
                startActivity(intent);
            }

            @Override
            public void OnItemDrag(NoteHolder holder) {
            }

            @Override
            public void OnItemLongClick(int position) {
            }
        });
        mRvItems5.setLayoutManager(new LinearLayoutManager(mAct));
        mRvItems5.setAdapter(mAdapter5);
        ViewCompat.setNestedScrollingEnabled(mRvItems5, false);
    }

    private void updateNotesSection() {
        mNotesChanged = false;

        // The use case is looked up through Koin on each refresh rather than being kept in a
        // field.
        GetLastNotesUseCase getLastNotesUseCase = KoinJavaComponent.get(GetLastNotesUseCase.class);
        // Loads the latest three notes and applies them in the same diff-then-swap order as the
        // other sections.
        List<Note> newItems = getLastNotesUseCase.execute(3);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new NoteDiffUtilCallback(mAdapter5.getItems(), newItems));
        mAdapter5.setItemsNoNotify(newItems);
        MyLib.smartDispatchUpdatesTo(mRvItems5, diffResult, mAdapter5);

        // no items textview
        mTvNoItems5.setVisibility(mAdapter5.getRealItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

}
