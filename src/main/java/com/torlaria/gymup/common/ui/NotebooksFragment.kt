/*
 * Builds a dashboard screen with five sections: recent workouts, programs, body parameters, body
 * photos and notes. Each section has a RecyclerView, a "more" link and an empty-state text.
 * onCreate subscribes to change flows whose collectors only set per-section dirty flags.
 * onCreateView inflates the binding, runs every init method (adapter, click listener, layout
 * manager) and then every update method (query, diff, dispatch), in that order because the updates
 * read the lateinit adapters. onResume later re-queries only the sections whose flag was raised
 * and clears each flag as it reloads.
 */
package com.torlaria.gymup.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bparam.ui.BParamAdapter
import com.torlaria.gymup.bparam.ui.BParamDiffUtilCallback
import com.torlaria.gymup.bparam.ui.BParamHolder
import com.torlaria.gymup.bphoto.model.BPhoto
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.bphoto.ui.BPhotoAdapter
import com.torlaria.gymup.bphoto.ui.BPhotoDiffUtilCallback
import com.torlaria.gymup.bphoto.ui.BPhotoHolder
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.list_common.Combinable
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentNotebooksBinding
import com.torlaria.gymup.note.domain.model.Note
import com.torlaria.gymup.note.domain.usecase.GetLastNotesUseCase
import com.torlaria.gymup.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.note.presentation.NoteDiffUtilCallback
import com.torlaria.gymup.note.presentation.NoteHolder
import com.torlaria.gymup.note.presentation.NotesAdapter
import com.torlaria.gymup.program.model.ProgramUserUi
import com.torlaria.gymup.program.ui.ProgramDiffUtilCallback
import com.torlaria.gymup.program.ui.ProgramHolder
import com.torlaria.gymup.program.ui.ProgramsAdapter
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.training.ui.WorkoutDiffUtilCallback
import com.torlaria.gymup.training.ui.WorkoutsAdapter

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.ext.android.inject

/**
 * Notebooks. Shows the latest items of several collections (workouts, notes, etc)
 */
class NotebooksFragment : MyFragment() {

    private lateinit var binding: FragmentNotebooksBinding
    /**
     * Each adapter is paired with a Changed flag. The flag is set by its collector in
     * observeEvents, read in onResume and reset to false at the start of the matching update
     * method.
     */
    private lateinit var workoutsAdapter: WorkoutsAdapter
    private var workoutsChanged = false
    private lateinit var programsAdapter: ProgramsAdapter
    private var programsChanged = false
    private lateinit var bParamAdapter: BParamAdapter
    private var bParamsChanged = false
    private lateinit var bPhotoAdapter: BPhotoAdapter
    private var bPhotosChanged = false
    private lateinit var notesAdapter: NotesAdapter
    private var notesChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here rather than in onCreateView ties the collectors to the fragment's
        // lifecycleScope, not the view's. They are registered once per fragment instance and keep
        // raising flags while the view is gone, for example while another destination is on top.
        observeEvents()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without the container, so its root is returned unattached and
        // the fragment manager adds it.
        binding = FragmentNotebooksBinding.inflate(layoutInflater)

        // Every init must run before any update, because the update methods read the lateinit
        // adapters and binding. Reversing the two blocks would throw
        // UninitializedPropertyAccessException.
        initWorkoutsSection()
        initProgramsSection()
        initBParamsSection()
        initBPhotosSection()
        initNotesSection()

        // This fill runs on every view creation, because each onCreateView builds fresh adapters
        // whose lists start empty. It also clears all five flags, so a change emitted before the
        // view existed does not cause a second reload on the following onResume.
        updateWorkoutsSection()
        updateProgramsSection()
        updateBParamsSection()
        updateBPhotosSection()
        updateNotesSection()

        // Without this call onCreateOptionsMenu is not invoked and the stat item never appears.
        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * Starts listening of changes in the data of all sections
     */
    private fun observeEvents() {
        // The collectors never reload directly. A burst of changes only sets the flag, so it costs
        // at most one query per section on the next onResume.
        WorkoutManager.listenWorkoutChange().onEach {
            workoutsChanged = true
        }.launchIn(lifecycleScope)

        app.programRepo.listenProgramChange().onEach {
            programsChanged = true
        }.launchIn(lifecycleScope)

        BParamManager.listenBParamChange().onEach {
            bParamsChanged = true
        }.launchIn(lifecycleScope)

        BPhotoManager.listenBPhotoChange().onEach {
            bPhotosChanged = true
        }.launchIn(lifecycleScope)

        // This Koin-injected property is local to the method and is resolved on first access, in
        // the next statement.
        val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
        listenNoteChangeUseCase.execute().onEach {
            notesChanged = true
        }.launchIn(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()

        // The outer check avoids launching anything when no section is dirty. Inside, each flag is
        // tested again so only dirty sections reload. For example, if only notes changed, just
        // updateNotesSection runs. The block is launched on lifecycleScope through launchWithDelay
        // with 250.
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged) {
            lifecycleScope.launchWithDelay(250) {
                if (workoutsChanged) {
                    updateWorkoutsSection()
                }
                if (programsChanged) {
                    updateProgramsSection()
                }
                if (bParamsChanged) {
                    updateBParamsSection()
                }
                if (bPhotosChanged) {
                    updateBPhotosSection()
                }
                if (notesChanged) {
                    updateNotesSection()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_notebooks, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The stat item is consumed by returning true and navigates with four -1 arguments. Any
        // other item falls through to the superclass.
        if (item.itemId == R.id.menu_showStat) {
            NotebooksFragmentDirections.actionNotebooksFragmentToTrainingStatFragment(
                -1, -1, -1, -1
            ).let { findNavController().navigateSafe(it) }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initProgramsSection() {
        binding.vgProgramsSection.flMoreSection.setOnClickListener(::onMoreProgramsClicked)
        binding.vgProgramsSection.tvNoItems.setOnClickListener(::onMoreProgramsClicked)
        binding.vgProgramsSection.tvTitle.setText(R.string.title_program)

        programsAdapter = ProgramsAdapter()
        // Only a plain click does anything. Long-click and info-button callbacks are empty, so
        // those gestures are ignored in this section.
        programsAdapter.setActionListener(object : ProgramHolder.ActionListener {
            override fun onItemClick(position: Int) {
                // The id is read from the adapter at click time, so it reflects the list after the
                // latest diff dispatch.
                val programId = programsAdapter.getItem(position).id
                NotebooksFragmentDirections.actionNotebooksFragmentToProgramFragment(
                    programId, false
                ).let { findNavController().navigateSafe(it) }
            }

            override fun onItemLongClick(position: Int) {}
            override fun onItemInfoButtonClick(position: Int) {}
        })

        binding.vgProgramsSection.rvItems.apply {
            layoutManager = LinearLayoutManager(act)
            adapter = programsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun onMoreProgramsClicked(view: View) {
        NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(
            false,
            false
        ).let { findNavController().navigateSafe(it) }
    }

    private fun updateProgramsSection() {
        // Clearing the flag here means onResume skips this section until its flow emits again.
        programsChanged = false

        // The last programs, requested with 3, are wrapped in ProgramUserUi so they match the
        // adapter's item type for the diff.
        val programsUi = app.programRepo.getLastPrograms(3).map {
            ProgramUserUi(it)
        }
        // The diff must be calculated while the adapter still holds the old list. If
        // setItemsNoNotify ran first, old and new would be the same list and no change would be
        // dispatched.
        val diffResult = DiffUtil.calculateDiff(
            ProgramDiffUtilCallback(
                programsAdapter.items, programsUi
            )
        )

        programsAdapter.setItemsNoNotify(programsUi)
        // Because the items were swapped without notification, this dispatch is the only signal
        // the RecyclerView gets about the change.
        MyLib.smartDispatchUpdatesTo(binding.vgProgramsSection.rvItems, diffResult, programsAdapter)

        // show/hide tvNoItems
        binding.vgProgramsSection.tvNoItems.isVisible = programsAdapter.realItemCount == 0
    }

    private fun initWorkoutsSection() {
        binding.vgWorkoutsSection.flMoreSection.setOnClickListener(::onMoreWorkoutsClicked)
        binding.vgWorkoutsSection.tvNoItems.setOnClickListener(::onMoreWorkoutsClicked)
        binding.vgWorkoutsSection.tvTitle.setText(R.string.workout_workouts_title)

        workoutsAdapter = WorkoutsAdapter()
        workoutsAdapter.setActionListener { position ->
            val workoutId = (workoutsAdapter.getItem(position) as Workout)._id
            NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutFragment(
                workoutId
            ).let { findNavController().navigateSafe(it) }
        }

        binding.vgWorkoutsSection.rvItems.apply {
            layoutManager = LinearLayoutManager(act)
            adapter = workoutsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun onMoreWorkoutsClicked(view: View) {
        NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutsFragment()
            .let { findNavController().navigateSafe(it) }
    }

    private fun updateWorkoutsSection() {
        // Same sequence as the programs section: clear the flag, query, diff against the current
        // items, swap silently, dispatch, then toggle the empty text on realItemCount.
        workoutsChanged = false

        val workouts = WorkoutManager.getLastWorkouts(3)
        val diffResult = DiffUtil.calculateDiff(WorkoutDiffUtilCallback(
            workoutsAdapter.items, workouts
        ))

        workoutsAdapter.setItemsNoNotify(workouts)
        MyLib.smartDispatchUpdatesTo(binding.vgWorkoutsSection.rvItems, diffResult, workoutsAdapter)

        // show/hide tvNoItems
        binding.vgWorkoutsSection.tvNoItems.isVisible = workoutsAdapter.realItemCount == 0
    }

    private fun initBParamsSection() {
        binding.vgBParamsSection.flMoreSection.setOnClickListener(::onMoreBParamsClicked)
        binding.vgBParamsSection.tvNoItems.setOnClickListener(::onMoreBParamsClicked)
        binding.vgBParamsSection.tvTitle.setText(R.string.bParam_bodyMeasurements_title)

        bParamAdapter = BParamAdapter(act)
        bParamAdapter.setListener(object : BParamHolder.BParamListener {
            // The adapter's items carry an itemType, so the list can hold entries that are not
            // BParam. Clicks on them return early, and the cast runs only after the type check.
            override fun OnBParamClick(pos: Int) {
                // only body parameter items are clickable
                if (bParamAdapter.items[pos].itemType != Combinable.ITEM_TYPE_BPARAM) return
                val paramId = (bParamAdapter.items[pos] as BParam)._id
                NotebooksFragmentDirections.actionNotebooksFragmentToBParamInfoAeFragment(
                    paramId, -1, -1
                ).let { findNavController().navigateSafe(it) }
            }

            // Long clicks are ignored in this section.
            override fun OnBParamLongClick(pos: Int) {}
        })

        binding.vgBParamsSection.rvItems.apply {
            layoutManager = LinearLayoutManager(act)
            adapter = bParamAdapter
            pushWaveEffectOutside()
        }
    }

    private fun onMoreBParamsClicked(view: View) {
        NotebooksFragmentDirections.actionNotebooksFragmentToBParamsFragment()
            .let { findNavController().navigateSafe(it) }
    }

    private fun updateBParamsSection() {
        bParamsChanged = false

        // The result of getLastBParams(3) is copied into a new ArrayList, which becomes the
        // adapter's list.
        val bParams = ArrayList(BParamManager.getLastBParams(3))
        val diffResult = DiffUtil.calculateDiff(BParamDiffUtilCallback(
            bParamAdapter.items, bParams
        ))

        bParamAdapter.setItemsNoNotify(bParams)
        MyLib.smartDispatchUpdatesTo(binding.vgBParamsSection.rvItems, diffResult, bParamAdapter)

        // show/hide tvNoItems
        binding.vgBParamsSection.tvNoItems.isVisible = bParamAdapter.itemCount == 0
    }

    private fun initBPhotosSection() {
        binding.vgBPhotosSection.flMoreSection.setOnClickListener(::onMoreBPhotosClicked)
        binding.vgBPhotosSection.tvNoItems.setOnClickListener(::onMoreBPhotosClicked)
        binding.vgBPhotosSection.tvTitle.setText(R.string.bPhoto_bodyPhoto_title)

        bPhotoAdapter = BPhotoAdapter(act)
        bPhotoAdapter.setListener(object : BPhotoHolder.BPhotoListener {
            override fun OnBPhotoClick(pos: Int) {
                // only body photo items are clickable
                if (bPhotoAdapter.items[pos].itemType != Combinable.ITEM_TYPE_BPHOTO) return
                val photoId = (bPhotoAdapter.items[pos] as BPhoto)._id
                // The viewer receives a one-element id array with index 0, so it opens on exactly
                // the clicked photo.
                NotebooksFragmentDirections.actionNotebooksFragmentToBPhotoViewFragment(
                    longArrayOf(photoId), 0
                ).let { findNavController().navigateSafe(it) }
            }

            override fun OnBPhotoLongClick(pos: Int) {}
        })

        binding.vgBPhotosSection.rvItems.apply {
            // Three columns per row: when getLastBPhotos(6) returns six photos they fill two full
            // rows.
            layoutManager = GridLayoutManager(act, 3)
            adapter = bPhotoAdapter
            pushWaveEffectOutside()
        }
    }

    private fun onMoreBPhotosClicked(view: View) {
        NotebooksFragmentDirections.actionNotebooksFragmentToBPhotosFragment(-1)
            .let { findNavController().navigateSafe(it) }
    }

    private fun updateBPhotosSection() {
        bPhotosChanged = false

        // The body photo section requests 6 entries, while the other sections request 3.
        val bPhotos = ArrayList(BPhotoManager.getLastBPhotos(6))
        val diffResult = DiffUtil.calculateDiff(BPhotoDiffUtilCallback(
            bPhotoAdapter.items, bPhotos
        ))

        bPhotoAdapter.setItemsNoNotify(bPhotos)
        MyLib.smartDispatchUpdatesTo(binding.vgBPhotosSection.rvItems, diffResult, bPhotoAdapter)

        // show/hide tvNoItems
        binding.vgBPhotosSection.tvNoItems.isVisible = bPhotoAdapter.itemCount == 0
    }

    private fun initNotesSection() {
        binding.vgNotesSection.flMoreSection.setOnClickListener(::onMoreNotesClicked)
        binding.vgNotesSection.tvNoItems.setOnClickListener(::onMoreNotesClicked)
        binding.vgNotesSection.tvTitle.setText(R.string.note_notes_title)

        notesAdapter = NotesAdapter()
        // Drag handles are hidden and onItemDrag below is empty, so notes cannot be reordered from
        // this screen.
        notesAdapter.hideDragHandles()
        notesAdapter.setActionListener(object : NoteHolder.ActionListener {
            override fun onItemClick(position: Int) {
                // The item is cast to Note to read its id. The -1 passed alongside it is forwarded
                // to the note destination unchanged.
                val noteId = (notesAdapter.getItem(position) as Note).id
                NotebooksFragmentDirections.actionNotebooksFragmentToNoteInfoAeFragment(
                    noteId, -1
                ).let {  findNavController().navigateSafe(it) }
            }

            override fun onItemLongClick(position: Int) {}
            override fun onItemDrag(viewHolder: NoteHolder) {}
        })

        binding.vgNotesSection.rvItems.apply {
            layoutManager = LinearLayoutManager(act)
            adapter = notesAdapter
            pushWaveEffectOutside()
        }
    }

    private fun onMoreNotesClicked(view: View) {
        NotebooksFragmentDirections.actionNotebooksFragmentToNotesFragment()
            .let { findNavController().navigateSafe(it) }
    }

    private fun updateNotesSection() {
        notesChanged = false

        // The use case is injected lazily on each call and resolved when execute is first reached.
        val getLastNotesUseCase: GetLastNotesUseCase by inject()
        val list = getLastNotesUseCase.execute(3)
        
        val diffResult = DiffUtil.calculateDiff(NoteDiffUtilCallback(
            notesAdapter.items, list
        ))

        notesAdapter.setItemsNoNotify(list)
        // The empty-state text below depends on realItemCount after the new list has been
        // installed, so it matches what the RecyclerView now shows.
        MyLib.smartDispatchUpdatesTo(binding.vgNotesSection.rvItems, diffResult, notesAdapter)

        // show/hide tvNoItems
        binding.vgNotesSection.tvNoItems.isVisible = notesAdapter.realItemCount == 0
    }
}
