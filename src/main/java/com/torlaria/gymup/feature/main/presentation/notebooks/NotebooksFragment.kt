/*
 * Builds a dashboard of five short lists: the latest workouts, programs, body measurements, body
 * photos and notes, each in its own section with a title, a "more" link and an empty-state text.
 * onCreate subscribes to change flows from the repositories and use cases, and those collectors
 * only set per-section dirty flags. onCreateView then creates the adapters and fills every section
 * once. On each later onResume, a coroutine reloads only the sections whose flag is set. Each
 * update clears its own flag before querying, so a change that arrives during a reload marks the
 * section dirty again for the next resume. Taps on items and section links navigate through the
 * generated directions with navigateSafe, and the options menu opens the statistics screen.
 */
package com.torlaria.gymup.feature.main.presentation.notebooks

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentNotebooksBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bparam.presentation.bparams.main.BParamsByGroupsAdapter
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotosByGroupsAdapter
import com.torlaria.gymup.feature.note.domain.usecase.GetLastNotesUseCase
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.feature.note.presentation.notes.NoteHolder
import com.torlaria.gymup.feature.note.presentation.notes.NoteItem
import com.torlaria.gymup.feature.note.presentation.notes.NotesAdapter
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem
import com.torlaria.gymup.feature.program.presentation.programs.ProgramsAdapter
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.presentation.workouts.WorkoutsAdapter
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class NotebooksFragment : MyFragment(), UserChangeController, MenuProvider {
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
    private val getLastNotesUseCase: GetLastNotesUseCase by inject()
    private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase by inject()

    /**
     * The binding and all five adapters are assigned in onCreateView. Every update method touches
     * both the binding and an adapter, so no update may run before the matching init method.
     */
    private lateinit var binding: FragmentNotebooksBinding
    private lateinit var workoutsAdapter : WorkoutsAdapter
    private lateinit var programsAdapter: ProgramsAdapter
    private lateinit var bParamsByGroupsAdapter: BParamsByGroupsAdapter
    private lateinit var bPhotosByGroupsAdapter: BPhotosByGroupsAdapter
    private lateinit var notesAdapter: NotesAdapter

    /**
     * These are per-section dirty flags. They are set to true by the collectors in
     * listenEntityChange, read in onResume, and reset to false at the start of the matching update
     * method.
     */
    private var workoutsChanged : Boolean = false
    private var programsChanged : Boolean = false
    private var bParamsChanged : Boolean = false
    private var bPhotosChanged: Boolean = false
    private var notesChanged : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscriptions start in onCreate on the fragment's lifecycleScope rather than the
        // view's. They therefore keep recording changes made on other screens while this
        // fragment's view is destroyed, and they survive view recreation without being subscribed
        // twice.
        listenEntityChange()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated from the fragment's own layoutInflater without the container, so
        // the root is not attached here and is handed back to the framework as the return value.
        binding = FragmentNotebooksBinding.inflate(layoutInflater)

        // Each section must be initialised before any update, because the update methods submit
        // lists to the adapters created here.
        initWorkoutsSection()
        initProgramsSection()
        initBParamsSection()
        initBPhotosSection()
        initNotesSection()

        // Every section is filled unconditionally when the view is created. This also clears any
        // flags that were set by events received before the view existed.
        updateWorkoutsSection()
        updateProgramsSection()
        updateBParamsSection()
        updateBPhotosSection()
        updateNotesSection()

        // The menu is bound to the view lifecycle and limited to the RESUMED state, so it is
        // removed when the view goes away and is not added a second time on recreation.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    private fun listenEntityChange() {
        // The emitted value is ignored. Any emission only marks the section for a reload on the
        // next resume.
        workoutRepo.entityActionFlow.onEach {
            workoutsChanged = true
        }.launchIn(lifecycleScope)
        programRepo.entityActionFlow.onEach {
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

        // No coroutine is launched when nothing has changed since the last refresh.
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged) {
            // The flags are checked again inside the block, so only sections still marked dirty at
            // that point are reloaded. For example, if only notesChanged is true, just
            // updateNotesSection runs.
            lifecycleScope.launchWithDelay(250L) {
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
        when (menuItem.itemId) {
            R.id.menu_showStat -> {
                // All four arguments of the statistics action are passed as Long.MIN_VALUE.
                val action = NotebooksFragmentDirections.actionNotebooksFragmentToTrainingStatFragment(
                    Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE
                )
                findNavController().navigateSafe(action)
                return true
            }
        }

        // Returning false for any other item leaves it to other menu providers or the activity.
        return false
    }

    //region Programs section
    private fun initProgramsSection() {
        with(binding.vgProgramsSection) {
            // Both the "more" area and the empty-state text lead to the full programs list.
            flMoreSection.setOnSafeClickListener {
                navigateToProgramsScreen()
            }
            tvNoItems.setOnSafeClickListener {
                navigateToProgramsScreen()
            }
            tvTitle.setText(R.string.title_program)
        }
        programsAdapter = ProgramsAdapter(false)
        programsAdapter.actionListener = object : ProgramsAdapter.ActionListener {
            override fun onItemClick(programItem: ProgramItem) {
                val action = NotebooksFragmentDirections.actionNotebooksFragmentToProgramFragment(programItem.program.id, false)
                findNavController().navigateSafe(action)
            }
            // Long clicks and info-button clicks are deliberately no-ops in this compact list.
            override fun onItemLongClick(programItem: ProgramItem) {}
            override fun onItemInfoButtonClick(programItem: ProgramItem) {}
        }
        with (binding.vgProgramsSection.rvItems) {
            layoutManager = LinearLayoutManager(context)
            adapter = programsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToProgramsScreen() {
        val action =
            NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(Long.MIN_VALUE, false, false)
        findNavController().navigateSafe(action)
    }

    private fun updateProgramsSection() {
        programsChanged = false
        // Loads only the three most recent programs and wraps each one in a ProgramItem for the
        // adapter.
        val programItems = programRepo.getLastPrograms(3).map { ProgramItem(program = it) }
        // The list-height helper receives the emptiness flag, and the adapter update runs inside
        // its block.
        binding.vgProgramsSection.rvItems.manageListHeight(programItems.isEmpty()) {
            programsAdapter.submitList(programItems)
        }
        // The empty-state text is visible exactly when there are no items. Tapping it still opens
        // the full screen.
        binding.vgProgramsSection.tvNoItems.isVisible = programItems.isEmpty()
    }
    //endregion

    //region Workouts section
    private fun initWorkoutsSection() {
        with(binding.vgWorkoutsSection) {
            flMoreSection.setOnSafeClickListener {
                navigateToWorkoutsScreen()
            }
            tvNoItems.setOnSafeClickListener {
                navigateToWorkoutsScreen()
            }
            tvTitle.setText(R.string.workout_workouts_title)
        }
        // The workouts adapter receives the repository and the stat-line use case directly. This
        // fragment does not compute any workout statistics itself.
        workoutsAdapter = WorkoutsAdapter(workoutRepo, getWorkoutStatLineUseCase)
        workoutsAdapter.actionListener = object : WorkoutsAdapter.ActionListener {
            override fun onItemClick(workoutItem: WorkoutItem) {
                // Opens the workout by its id, with Int.MIN_VALUE as the second argument.
                val action = NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutFragment(workoutItem.workout.id, Int.MIN_VALUE)
                findNavController().navigateSafe(action)
            }
            override fun onItemLongClick(workoutItem: WorkoutItem) {}
        }
        with (binding.vgWorkoutsSection.rvItems) {
            layoutManager = LinearLayoutManager(context)
            adapter = workoutsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToWorkoutsScreen() {
        val action =
            NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutsFragment()
        findNavController().navigateSafe(action)
    }

    private fun updateWorkoutsSection() {
        workoutsChanged = false
        // Loads the three most recent workouts, wrapped as WorkoutItem.
        val workouts = workoutRepo.getLastWorkouts(3).map { WorkoutItem(it) }
        binding.vgWorkoutsSection.rvItems.manageListHeight {
            workoutsAdapter.submitList(workouts)
        }
        binding.vgWorkoutsSection.tvNoItems.isVisible = workouts.isEmpty()
    }

    //endregion

    //region BParams section
    private fun initBParamsSection() {
        with(binding.vgBParamsSection) {
            flMoreSection.setOnSafeClickListener {
                navigateToBParamsScreen()
            }
            tvNoItems.setOnSafeClickListener {
                navigateToBParamsScreen()
            }
            tvTitle.setText(R.string.bParam_bodyMeasurements_title)
        }
        bParamsByGroupsAdapter = BParamsByGroupsAdapter(themeManager, thBParamRepo)
        bParamsByGroupsAdapter.bParamListener = object : BParamsByGroupsAdapter.BParamActionListener {
            override fun onBParamClicked(bParam: BParam) {
                // Opens the tapped measurement by its id, with Long.MIN_VALUE in both remaining
                // arguments.
                val action = NotebooksFragmentDirections.actionNotebooksFragmentToBParamInfoAeFragment(bParam.id, Long.MIN_VALUE, Long.MIN_VALUE)
                findNavController().navigateSafe(action)
            }
            override fun onBParamLongClicked(bParam: BParam) {}
        }
        with (binding.vgBParamsSection.rvItems) {
            layoutManager = LinearLayoutManager(context)
            adapter = bParamsByGroupsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToBParamsScreen() {
        val action = NotebooksFragmentDirections.actionNotebooksFragmentToBParamsFragment()
        findNavController().navigateSafe(action)
    }

    private fun updateBParamsSection() {
        bParamsChanged = false
        // The three most recent measurements are widened to MutableList<Any> to match what this
        // adapter is given. Only BParam objects are submitted here, with no other item types.
        val bParams = bParamRepo.getLastBParams(3).toMutableList<Any>()
        binding.vgBParamsSection.rvItems.manageListHeight(bParams.isEmpty()) {
            bParamsByGroupsAdapter.submitList(bParams)
        }
        binding.vgBParamsSection.tvNoItems.isVisible = bParams.isEmpty()
    }
    //endregion

    //region BPhotos section
    private fun initBPhotosSection() {
        with(binding.vgBPhotosSection) {
            flMoreSection.setOnSafeClickListener {
                navigateToBPhotosScreen()
            }
            tvNoItems.setOnSafeClickListener {
                navigateToBPhotosScreen()
            }
            tvTitle.setText(R.string.bPhoto_bodyPhotos_title)
        }
        bPhotosByGroupsAdapter = BPhotosByGroupsAdapter()
        bPhotosByGroupsAdapter.bPhotoListener = object : BPhotosByGroupsAdapter.BPhotoActionListener {
            override fun onBPhotoClicked(bPhoto: BPhoto) {
                // The photo viewer receives a one-element id array and start index 0, so it shows
                // only the tapped photo.
                val action = NotebooksFragmentDirections.actionNotebooksFragmentToBPhotoViewFragment(longArrayOf(bPhoto.id), 0)
                findNavController().navigateSafe(action)
            }
            override fun onBPhotoLongClicked(bPhoto: BPhoto) {}
        }
        with (binding.vgBPhotosSection.rvItems) {
            // Photos are laid out in a three-column grid. The six photos loaded in
            // updateBPhotosSection fill two rows of three.
            layoutManager = GridLayoutManager(context, 3)
            adapter = bPhotosByGroupsAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToBPhotosScreen() {
        val action = NotebooksFragmentDirections.actionNotebooksFragmentToBPhotosFragment(Long.MIN_VALUE)
        findNavController().navigateSafe(action)
    }

    private fun updateBPhotosSection() {
        bPhotosChanged = false
        // Six photos are loaded rather than three, so the grid shows two complete rows.
        val bPhotos = bPhotoRepo.getLastBPhotos(6).toMutableList<Any>()
        binding.vgBPhotosSection.rvItems.manageListHeight(bPhotos.isEmpty()) {
            bPhotosByGroupsAdapter.submitList(bPhotos)
        }
        binding.vgBPhotosSection.tvNoItems.isVisible = bPhotos.isEmpty()
    }
    //endregion

    //region Notes section
    private fun initNotesSection() {
        with(binding.vgNotesSection) {
            flMoreSection.setOnSafeClickListener {
                navigateToNotesScreen()
            }
            tvNoItems.setOnSafeClickListener {
                navigateToNotesScreen()
            }
            tvTitle.setText(R.string.note_notes_title)
        }
        // The notes adapter is created with true as its argument.
        notesAdapter = NotesAdapter(true)
        notesAdapter.actionListener = object : NotesAdapter.ActionListener {
            override fun onItemClick(noteItem: NoteItem) {
                val action = NotebooksFragmentDirections.actionNotebooksFragmentToNoteInfoAeFragment(noteItem.note.id, Long.MIN_VALUE)
                findNavController().navigateSafe(action)
            }
            // Drag, move and long-click callbacks do nothing here, so this section cannot be
            // reordered.
            override fun onItemDrag(viewHolder: NoteHolder) {}
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {}
            override fun onItemLongClick(noteItem: NoteItem) {}
        }
        with (binding.vgNotesSection.rvItems) {
            layoutManager = LinearLayoutManager(context)
            adapter = notesAdapter
            pushWaveEffectOutside()
        }
    }

    private fun navigateToNotesScreen() {
        val action = NotebooksFragmentDirections.actionNotebooksFragmentToNotesFragment()
        findNavController().navigateSafe(action)
    }

    private fun updateNotesSection() {
        notesChanged = false
        // Loads the three most recent notes through the use case and wraps each one as a NoteItem
        // in a mutable list for the adapter.
        val items =  getLastNotesUseCase.execute(3).map { NoteItem(it) }.toMutableList()
        binding.vgNotesSection.rvItems.manageListHeight(items.isEmpty()) {
            notesAdapter.submitList(items)
        }
        binding.vgNotesSection.tvNoItems.isVisible = items.isEmpty()
    }
    //endregion
}
