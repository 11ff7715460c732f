/*
 * Builds a dashboard with five sections: recent workouts, programs, body measurements, body photos
 * and notes. Each section shows a few of the latest items and links to its full screen.
 * onCreateView inflates the layout, wires each section's adapter, then fills every section. Change
 * flows collected from onCreate only raise a per-section dirty flag. onResume reloads just the
 * flagged sections after a delay, and each update method clears its own flag. The fragment also
 * contributes a menu whose single handled item opens training statistics.
 */
package com.torlaria.gymup.main.presentation.notebooks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.utils.manageListHeight
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bparam.presentation.bparams.BParamsByGroupsAdapter
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.bphoto.presentation.bphotos.BPhotosByGroupsAdapter
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentNotebooksBinding
import com.torlaria.gymup.note.domain.usecase.GetLastNotesUseCase
import com.torlaria.gymup.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.note.presentation.notes.NoteHolder
import com.torlaria.gymup.note.presentation.notes.NoteItem
import com.torlaria.gymup.note.presentation.notes.NotesAdapter
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.program.presentation.program.ProgramItem
import com.torlaria.gymup.program.presentation.programs.ProgramsAdapter
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.workouts.WorkoutsAdapter
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Hosts the five sections. It registers itself as a MenuProvider so the statistics entry appears
 * in the activity's menu, and declares ALLOW_CHANGE_AND_UPDATE_ON_CHANGE for its
 * UserChangeController role.
 */
class NotebooksFragment : MyFragment(), UserChangeController, MenuProvider {

    /**
     * Assigned in onCreateView. Every init and update method reads it, so none of them may run
     * before the view is inflated.
     */
    private lateinit var binding: FragmentNotebooksBinding

    /**
     * Koin lazy injection: each dependency is resolved on first access, not when the fragment is
     * constructed.
     */
    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
    private val getLastNotesUseCase: GetLastNotesUseCase by inject()

    override val userIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    /**
     * Each section pairs a lateinit adapter with a dirty flag. The flag is set to true by the
     * listeners in observeEvents and reset to false at the start of the matching update method.
     */
    private lateinit var programsAdapter: ProgramsAdapter
    private var programsChanged = false
    private lateinit var workoutsAdapter: WorkoutsAdapter
    private var workoutsChanged = false
    private lateinit var bParamsByGroupsAdapter: BParamsByGroupsAdapter
    private var bParamsChanged = false
    private lateinit var bPhotosByGroupsAdapter: BPhotosByGroupsAdapter
    private var bPhotosChanged = false
    private lateinit var notesAdapter: NotesAdapter
    private var notesChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate rather than onCreateView, so the collectors are tied to the fragment's
        // lifecycleScope, not the view's. They keep recording changes while the view is destroyed,
        // for example when the fragment is on the back stack. They write only booleans and touch
        // no views.
        observeEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The layout is inflated from the fragment's own layoutInflater and is not attached to the
        // container; the fragment returns the root for the framework to attach.
        binding = FragmentNotebooksBinding.inflate(layoutInflater)

        // All init calls must come before the update calls. Each update calls submitList on an
        // adapter that only its init method assigns, and a lateinit read before assignment would
        // throw.
        initWorkoutsSection()
        initProgramsSection()
        initBParamsSection()
        initBPhotosSection()
        initNotesSection()
        // The initial fill runs unconditionally on every view creation, whatever the dirty flags
        // say. Each update also clears its flag.
        updateWorkoutsSection()
        updateProgramsSection()
        updateBParamsSection()
        updateBPhotosSection()
        updateNotesSection()

        // Bound to the view lifecycle and the RESUMED state, so the menu is added only while the
        // screen is resumed and removed when its view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    private fun observeEvents() {
        // Each emission only marks its section stale; the reload itself waits for onResume. A
        // launchIn(lifecycleScope) job is cancelled when the fragment is destroyed.
        workoutRepo.listenWorkoutChange().onEach {
            workoutsChanged = true
        }.launchIn(lifecycleScope)
        programRepo.listenProgramChange().onEach {
            programsChanged = true
        }.launchIn(lifecycleScope)
        bParamRepo.listenBParamChange().onEach {
            bParamsChanged = true
        }.launchIn(lifecycleScope)
        bPhotoRepo.listenBPhotoChange().onEach {
            bPhotosChanged = true
        }.launchIn(lifecycleScope)
        listenNoteChangeUseCase.execute().onEach {
            notesChanged = true
        }.launchIn(lifecycleScope)

    }

    override fun onResume() {
        super.onResume()

        // If nothing changed while the screen was away, no reload is scheduled. Example: a note
        // edited on another screen sets notesChanged, and on return only updateNotesSection runs.
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged) {
            // refresh the changed sections after a short delay
            lifecycleScope.launchWithDelay(250) {
                // The flags are read again inside the delayed block, after the wait. A section
                // that changed during the delay is therefore refreshed too, and one already
                // refreshed (flag cleared) is skipped.
                if (workoutsChanged) updateWorkoutsSection()
                if (programsChanged) updateProgramsSection()
                if (bParamsChanged) updateBParamsSection()
                if (bPhotosChanged) updateBPhotosSection()
                if (notesChanged) updateNotesSection()
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_notebooks, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returns true only for the statistics item; false lets other menu providers or the
        // activity handle the rest.
        return when (menuItem.itemId) {
            R.id.menu_showStat -> {
                // All four pointed arguments get Long.MIN_VALUE, the same value this file passes
                // for every Long pointed argument.
                val directions = NotebooksFragmentDirections
                    .actionNotebooksFragmentToTrainingStatFragment(
                        pointedWorkoutApprId = Long.MIN_VALUE,
                        pointedSWorkoutId = Long.MIN_VALUE,
                        pointedExerciseId = Long.MIN_VALUE,
                        pointedEApprId = Long.MIN_VALUE
                    )
                findNavController().navigateSafe(directions)
                true
            }

            else -> false
        }
    }

    /**
     * Both the "more" frame and the empty-state label lead to the full programs list. The list
     * shows programs without rest-day info, and only a plain tap on an item reacts.
     */
    private fun initProgramsSection() = binding.vgProgramsSection.apply {
        flMoreSection.setOnSafeClickListener { navigateToProgramsScreen() }
        tvNoItems.setOnSafeClickListener { navigateToProgramsScreen() }
        tvTitle.setText(R.string.title_program)

        programsAdapter = ProgramsAdapter(hasRestDaysInfo = false).apply {
            setActionListener(object : ProgramsAdapter.ActionListener {
                override fun onItemClick(programItem: ProgramItem) {
                    // Opens the tapped program by its id, with userProgramId passed as false.
                    val directions = NotebooksFragmentDirections.actionNotebooksFragmentToProgramFragment(
                        programId = programItem.program.id,
                        userProgramId = false
                    )
                    findNavController().navigateSafe(directions)
                }

                // Info-button and long-click callbacks are deliberately left as no-ops on this
                // dashboard.
                override fun onItemInfoButtonClick(programItem: ProgramItem) {
                    // nothing
                }

                override fun onItemLongClick(programItem: ProgramItem) {
                    // nothing
                }
            })
        }
        // Same RecyclerView as the apply receiver's rvItems. It gets a vertical layout and the
        // adapter created above.
        binding.vgProgramsSection.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = programsAdapter
            pushWaveEffectOutside()
        }
    }

    /**
     * Opens the full programs list in browse mode: selectMode and userProgramsOnly are false, and
     * the pointed id is Long.MIN_VALUE.
     */
    private fun navigateToProgramsScreen() {
        val directions = NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(
            pointedProgramId = Long.MIN_VALUE,
            selectMode = false,
            userProgramsOnly = false
        )
        findNavController().navigateSafe(directions)
    }

    /**
     * Clears the flag, then loads the last 3 programs synchronously on the calling thread and
     * wraps each in a ProgramItem.
     */
    private fun updateProgramsSection() {
        programsChanged = false
        val programItems = programRepo.getLastPrograms(3).map { ProgramItem(it) }

        // The list's emptiness is passed to manageListHeight. The "no items" label is shown
        // exactly when nothing was returned, and it doubles as a tap target to the full screen.
        binding.vgProgramsSection.rvItems.manageListHeight(programItems.isEmpty()) {
            programsAdapter.submitList(programItems)
        }
        binding.vgProgramsSection.tvNoItems.isVisible = programItems.isEmpty()
    }

    /**
     * Same wiring as the programs section, for workouts. The adapter receives workoutRepo itself,
     * and long clicks are no-ops.
     */
    private fun initWorkoutsSection() = binding.vgWorkoutsSection.apply {
        flMoreSection.setOnSafeClickListener { navigateToWorkoutsScreen() }
        tvNoItems.setOnSafeClickListener { navigateToWorkoutsScreen() }
        tvTitle.setText(R.string.workout_workouts_title)

        workoutsAdapter = WorkoutsAdapter(workoutRepo).apply {
            setActionListener(object : WorkoutsAdapter.ActionListener {
                override fun onItemClick(workoutItem: WorkoutItem) {
                    // Opens the tapped workout by id; pointedSWorkoutId gets Int.MIN_VALUE, an Int
                    // rather than the Long used elsewhere.
                    val directions = NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutFragment(
                        workoutId = workoutItem.workout.id,
                        pointedSWorkoutId = Int.MIN_VALUE
                    )
                    findNavController().navigateSafe(directions)
                }

                override fun onItemLongClick(workoutItem: WorkoutItem) {
                    // nothing
                }
            })
        }
        binding.vgWorkoutsSection.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = workoutsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToWorkoutsScreen() {
        findNavController().navigateSafe(
            NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutsFragment()
        )
    }

    /**
     * Clears the flag and loads the last 3 workouts. Unlike the other sections, manageListHeight
     * is called here without the emptiness argument.
     */
    private fun updateWorkoutsSection() {
        workoutsChanged = false
        val workoutItems = workoutRepo.getLastWorkouts(3).map { WorkoutItem(it) }

        binding.vgWorkoutsSection.rvItems.manageListHeight {
            workoutsAdapter.submitList(workoutItems)
        }
        binding.vgWorkoutsSection.tvNoItems.isVisible = workoutItems.isEmpty()
    }

    /**
     * Body-measurement section. Its adapter groups entries and needs themeManager and
     * thBParamRepo.
     */
    private fun initBParamsSection() = binding.vgBParamsSection.apply {
        flMoreSection.setOnSafeClickListener { navigateToBParamsScreen() }
        tvNoItems.setOnSafeClickListener { navigateToBParamsScreen() }
        tvTitle.setText(R.string.bParam_bodyMeasurements_title)

        bParamsByGroupsAdapter = BParamsByGroupsAdapter(themeManager, thBParamRepo).apply {
            setBParamListener(object : BParamsByGroupsAdapter.BParamActionListener {
                override fun onBParamClicked(bParam: BParam) {
                    // Opens the info screen for the tapped measurement, with Long.MIN_VALUE for
                    // both the pointed date and the pointed value.
                    val directions = NotebooksFragmentDirections.actionNotebooksFragmentToBParamInfoAeFragment(
                        bParamId = bParam.id,
                        pointedDate = Long.MIN_VALUE,
                        pointedValue = Long.MIN_VALUE
                    )
                    findNavController().navigateSafe(directions)
                }

                override fun onBParamLongClicked(bParam: BParam) {
                    // nothing
                }
            })
        }
        binding.vgBParamsSection.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = bParamsByGroupsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToBParamsScreen() {
        findNavController().navigateSafe(
            NotebooksFragmentDirections.actionNotebooksFragmentToBParamsFragment()
        )
    }

    private fun updateBParamsSection() {
        bParamsChanged = false
        // Copies the last 3 measurements into a new ArrayList before handing them to the adapter.
        val bParamItems = ArrayList(bParamRepo.getLastBParams(3))

        binding.vgBParamsSection.rvItems.manageListHeight(bParamItems.isEmpty()) {
            bParamsByGroupsAdapter.submitList(bParamItems)
        }
        binding.vgBParamsSection.tvNoItems.isVisible = bParamItems.isEmpty()
    }

    private fun initBPhotosSection() = binding.vgBPhotosSection.apply {
        flMoreSection.setOnSafeClickListener { navigateToBPhotosScreen() }
        tvNoItems.setOnSafeClickListener { navigateToBPhotosScreen() }
        tvTitle.setText(R.string.bPhoto_bodyPhotos_title)

        // Body-photo section. Taps open the viewer, and long clicks do nothing.
        bPhotosByGroupsAdapter = BPhotosByGroupsAdapter().apply {
            setBPhotoListener(object : BPhotosByGroupsAdapter.BPhotoActionListener {
                override fun onBPhotoClicked(bPhoto: BPhoto) {
                    // The viewer receives an array holding only the tapped photo's id, with start
                    // index 0 into that one-element array.
                    val directions =
                        NotebooksFragmentDirections.actionNotebooksFragmentToBPhotoViewFragment(
                            longArrayOf(bPhoto.id),
                            0
                        )
                    findNavController().navigateSafe(directions)
                }

                override fun onBPhotoLongClicked(bPhoto: BPhoto) {
                    // nothing
                }
            })
        }
        binding.vgBPhotosSection.rvItems.apply {
            // A three-column grid, unlike the single-column lists of the other sections.
            // updateBPhotosSection requests 6 photos for it.
            layoutManager = GridLayoutManager(context, 3)
            adapter = bPhotosByGroupsAdapter
            pushWaveEffectOutside()
        }
    }

    /**
     * Opens the full photo list with Long.MIN_VALUE as the pointed photo id.
     */
    private fun navigateToBPhotosScreen() {
        findNavController().navigateSafe(
            NotebooksFragmentDirections.actionNotebooksFragmentToBPhotosFragment(
                pointedBPhotoId = Long.MIN_VALUE
            )
        )
    }

    private fun updateBPhotosSection() {
        bPhotosChanged = false
        // Requests the last 6 photos, twice the count of the other sections, and copies them into
        // a new ArrayList.
        val bPhotoItems = ArrayList(bPhotoRepo.getLastBPhotos(6))

        binding.vgBPhotosSection.rvItems.manageListHeight(bPhotoItems.isEmpty()) {
            bPhotosByGroupsAdapter.submitList(bPhotoItems)
        }
        binding.vgBPhotosSection.tvNoItems.isVisible = bPhotoItems.isEmpty()
    }

    private fun initNotesSection() = binding.vgNotesSection.apply {
        flMoreSection.setOnSafeClickListener { navigateToNotesScreen() }
        tvNoItems.setOnSafeClickListener { navigateToNotesScreen() }
        tvTitle.setText(R.string.note_notes_title)

        // The notes adapter is created with inLimitedMode = true. Click opens the note; long
        // click, move and drag callbacks are all no-ops.
        notesAdapter = NotesAdapter(inLimitedMode = true).apply {
            setActionListener(object : NotesAdapter.ActionListener {
                override fun onItemClick(noteItem: NoteItem) {
                    // fromWorkoutId is Long.MIN_VALUE because the note is opened from the
                    // dashboard, not from a workout.
                    findNavController().navigateSafe(
                        NotebooksFragmentDirections.actionNotebooksFragmentToNoteInfoAeFragment(
                            noteId = noteItem.note.id, fromWorkoutId = Long.MIN_VALUE
                        )
                    )
                }

                override fun onItemLongClick(noteItem: NoteItem) {
                    // nothing
                }

                override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                    // nothing
                }

                override fun onItemDrag(viewHolder: NoteHolder) {
                    // nothing
                }
            })
        }
        binding.vgNotesSection.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = notesAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToNotesScreen() {
        findNavController().navigateSafe(
            NotebooksFragmentDirections.actionNotebooksFragmentToNotesFragment()
        )
    }

    /**
     * Clears the flag, loads the last 3 notes through the use case, wraps each in a NoteItem and
     * submits them as a mutable list.
     */
    private fun updateNotesSection() {
        notesChanged = false
        val notesItems =
            getLastNotesUseCase.execute(3).map { NoteItem(it) }.toMutableList()

        binding.vgNotesSection.rvItems.manageListHeight(notesItems.isEmpty()) {
            notesAdapter.submitList(notesItems)
        }
        // As in the other sections, the empty label is visible only when no notes came back.
        binding.vgNotesSection.tvNoItems.isVisible = notesItems.isEmpty()
    }
}
