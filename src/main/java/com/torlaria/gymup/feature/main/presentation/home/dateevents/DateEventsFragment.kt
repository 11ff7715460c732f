/*
 * Shows everything recorded on one calendar day (workouts, programs, body parameters, body photos
 * and notes) as a mixed list in a Material dialog, with buttons that open the matching "add"
 * screens. onCreate loads the day's items into the shared dateEvents list and subscribes to
 * repository change flows that do nothing but set dirty flags. onCreateDialog then inflates the
 * view, wires the buttons and renders the list. When the user comes back from another screen,
 * onResume reloads and re-renders if any flag was set. Clicking, long-pressing and deleting all
 * branch on each entry's runtime type.
 */
package com.torlaria.gymup.feature.main.presentation.home.dateevents

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toHumanDate2
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentDateeventsBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bparam.domain.getDescription
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.model.description
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.DeleteProgramUseCase
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.getDescription
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.DeleteWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class DateEventsFragment : DialogFragment() {

    private val args: DateEventsFragmentArgs by navArgs()

    private lateinit var binding: FragmentDateeventsBinding
    /**
     * Set in onCreate from the navigation argument; onCreateDialog reads it for the title and the
     * add actions, so it relies on onCreate having run first, as the DialogFragment lifecycle
     * ensures.
     */
    private lateinit var date: Date
    /**
     * Holds Workout, ProgramItem, BParam, BPhoto and Note objects in one list. updateData clears
     * and refills this same instance, and click positions from the ListView index straight into
     * it.
     */
    private val dateEvents: MutableList<Any> = arrayListOf()

    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val activeWorkoutManager: ActiveWorkoutManager by inject()
    private val getNotesInPeriodUseCase: GetNotesInPeriodUseCase by inject()
    private val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
    private val deleteNotesUseCase: DeleteNoteUseCase by inject()
    private val updateAllUseCase: UpdateAllUseCase by inject()
    private val deleteWorkoutUseCase: DeleteWorkoutUseCase by inject()
    private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase by inject()
    private val deleteProgramUseCase: DeleteProgramUseCase by inject()

    /**
     * Each flag is set by the collector for one repository in listenEntityChange and cleared
     * together after the delayed refresh in onResume.
     */
    private var workoutsChanged: Boolean = false
    private var programsChanged: Boolean = false
    private var bParamsChanged: Boolean = false
    private var bPhotosChanged: Boolean = false
    private var notesChanged: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // args.time is read as epoch milliseconds; date must be assigned before updateData builds
        // the day window from it.
        date = Date(args.time)
        updateData()
        // The collectors run in the fragment's lifecycleScope, not a view scope, so they keep
        // recording changes while another screen covers this dialog.
        listenEntityChange()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding is created here rather than in onCreateView because the view is handed to
        // the AlertDialog builder below.
        binding = FragmentDateeventsBinding.inflate(layoutInflater)

        setListeners()
        // No loading happens here; the list comes from the data already fetched in onCreate.
        updateDialogList()

        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(date.time.toHumanDate2(context))
            .setView(binding.root)
            .create()
    }

    override fun onResume() {
        super.onResume()
        // If no flag is set, returning to the dialog leaves the list as it was.
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged) {
            // refresh the list shortly after returning to the dialog
            lifecycleScope.launchWithDelay(250) {
                // The list is refilled in place, and then a fresh adapter is built over it.
                updateData()
                updateDialogList()
                workoutsChanged = false
                programsChanged = false
                bParamsChanged = false
                bPhotosChanged = false
                notesChanged = false
            }
        }
    }

    /**
     * Runs the repository and use-case queries synchronously on the calling thread. The window
     * starts at the value DateHelper.removeTime returns for date.time and ends exactly one
     * calendar day later. Calendar.add on DAY_OF_YEAR rolls over month and year ends, for example
     * from 31 December to 1 January of the next year.
     */
    private fun updateData() {
        dateEvents.clear()

        val dateInMillis = DateHelper.removeTime(date.time)
        val nextDate = Calendar.getInstance().apply {
            timeInMillis = dateInMillis
            add(Calendar.DAY_OF_YEAR, 1)
        }
        val nextDateInMillis = nextDate.timeInMillis

        // The order of these calls sets the display order: workouts, programs, body parameters,
        // photos, notes. Programs are wrapped in ProgramItem so they match the ProgramItem
        // branches in the click, menu and delete handlers.
        dateEvents.addAll(workoutRepo.getWorkoutsInPeriodWithoutPlanned(dateInMillis, nextDateInMillis))
        dateEvents.addAll(programRepo.getProgramsInPeriod(dateInMillis, nextDateInMillis).map { ProgramItem(it) })
        dateEvents.addAll(bParamRepo.getBParams(null, dateInMillis, nextDateInMillis))
        dateEvents.addAll(bPhotoRepo.getBPhotosInPeriod(dateInMillis, nextDateInMillis))
        dateEvents.addAll(getNotesInPeriodUseCase.execute(dateInMillis, nextDateInMillis))
    }

    /**
     * None of these collectors touches the list. They only mark which kind of entity changed, and
     * the rebuild is left to onResume.
     */
    private fun listenEntityChange() {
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

    /**
     * Each long press shows a toast naming what the button adds. Returning true consumes the event
     * so the normal click listener does not also fire.
     */
    private fun setListeners() {
        binding.ivAddProgram.setOnLongClickListener {
            toast(R.string.msg_program)
            true
        }
        binding.ivAddWorkout.setOnLongClickListener {
            toast(R.string.msg_workout)
            true
        }
        binding.ivAddBParam.setOnLongClickListener {
            toast(R.string.thBParam_activity_title)
            true
        }
        binding.ivAddBPhoto.setOnLongClickListener {
            toast(R.string.bPhoto_bodyPhoto_title)
            true
        }
        binding.ivAddNote.setOnLongClickListener {
            toast(R.string.note_noteScreen_title)
            true
        }

        // Every id argument gets Long.MIN_VALUE, and the start time is whatever
        // DateHelper.getDateWithCurrentTime builds from this dialog's date; the other add buttons
        // below pass their time the same way.
        binding.ivAddWorkout.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToWorkoutInfoAeFragment(
                    workoutId = Long.MIN_VALUE,
                    workoutIdCloned = Long.MIN_VALUE,
                    dayId = Long.MIN_VALUE,
                    startDate = DateHelper.getDateWithCurrentTime(date)
                )
            findNavController().navigateSafe(action)
        }
        binding.ivAddProgram.setOnSafeClickListener {
            // addOnOpen is true so the programs screen is asked to start adding right away, with
            // the chosen day passed as addingTime.
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToProgramsFragment(
                    addingTime = DateHelper.getDateWithCurrentTime(date),
                    selectionMode = false,
                    addOnOpen = true
                )
            findNavController().navigateSafe(action)
        }
        binding.ivAddBParam.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToBParamInfoAeFragment(
                    bParamId = Long.MIN_VALUE,
                    fixTime = DateHelper.getDateWithCurrentTime(date),
                    thBParamId = Long.MIN_VALUE
                )
            findNavController().navigateSafe(action)
        }
        binding.ivAddBPhoto.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToBPhotoInfoAeFragment(
                    bPhotoId = Long.MIN_VALUE,
                    fixTime = DateHelper.getDateWithCurrentTime(date),
                    thBPoseId = Long.MIN_VALUE
                )
            findNavController().navigateSafe(action)
        }

        binding.ivAddNote.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToNoteInfoAeFragment(
                    noteId = Long.MIN_VALUE,
                    composeTime = DateHelper.getDateWithCurrentTime(date)
                )
            findNavController().navigateSafe(action)
        }
    }

    /**
     * Both views are hidden first so that exactly one of them, the hint or the list, ends up
     * visible.
     */
    private fun updateDialogList() {
        binding.incHint.llHintRoot.visibility = View.GONE
        binding.lvItems.visibility = View.GONE

        when {
            dateEvents.isEmpty() -> { // no events on this date
                binding.incHint.llHintRoot.visibility = View.VISIBLE
                // The hint opens a help dialog through MainActivity, so this assumes the context
                // is that activity.
                binding.incHint.llHintRoot.setOnSafeClickListener {
                    (requireContext() as MainActivity)
                        .showHintDialog(R.string.notebook_screenDescription_hint)
                }
            }

            else -> {
                binding.lvItems.visibility = View.VISIBLE
                // A new adapter is created on every render. It receives the repositories and the
                // stat-line use case because it formats each entry type itself.
                binding.lvItems.adapter = DayEventsAdapter(
                    requireContext(),
                    dateEvents,
                    themeManager,
                    workoutRepo,
                    thBParamRepo,
                    getWorkoutStatLineUseCase
                )
                // The position maps directly to dateEvents because the adapter was given this same
                // list.
                binding.lvItems.setOnItemClickListener { _, _, position, _ ->
                    navigateToItem(dateEvents[position])
                }
                binding.lvItems.setOnItemLongClickListener { _, view, position, _ ->
                    showPopupMenu(view, dateEvents[position])
                    true
                }
            }
        }
    }

    /**
     * An entry of any type not listed here is ignored on click.
     */
    private fun navigateToItem(dateItem: Any) {
        when (dateItem) {
            is Workout -> {
                val action = DateEventsFragmentDirections
                    .actionDateEventsDialogToWorkoutFragment(
                        workoutId = dateItem.id,
                        actionOnStart = Int.MIN_VALUE
                    )
                findNavController().navigateSafe(action)
            }

            is ProgramItem -> {
                val action = DateEventsFragmentDirections
                    .actionDateEventsDialogToProgramFragment(
                        programId = dateItem.program.id,
                        selectionMode = false
                    )
                findNavController().navigateSafe(action)
            }

            is BParam -> {
                // An existing body parameter opens in the same add/edit screen as a new one, but
                // now with its id and Long.MIN_VALUE for the time.
                val action = DateEventsFragmentDirections
                    .actionDateEventsDialogToBParamInfoAeFragment(
                        bParamId = dateItem.id,
                        fixTime = Long.MIN_VALUE,
                        thBParamId = Long.MIN_VALUE
                    )
                findNavController().navigateSafe(action)
            }

            is BPhoto -> {
                // The photo viewer takes an array of ids; here it gets one id and starts at index
                // 0.
                val action = DateEventsFragmentDirections
                    .actionDateEventsDialogToBPhotoViewFragment(
                        bPhotoIds = longArrayOf(dateItem.id),
                        startPos = 0
                    )
                findNavController().navigateSafe(action)
            }

            is Note -> {
                val action = DateEventsFragmentDirections
                    .actionDateEventsDialogToNoteInfoAeFragment(
                        noteId = dateItem.id,
                        composeTime = Long.MIN_VALUE
                    )
                findNavController().navigateSafe(action)
            }
        }
    }

    private fun showPopupMenu(view: View, dateItem: Any) {
        val popup = PopupMenu(requireContext(), view, Gravity.RIGHT)
        popup.inflate(R.menu.pm_date_event)

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_delete -> {
                    // Builds the name shown in the confirmation dialog, using each type's own
                    // description. An unknown type yields null, which is still passed in the list.
                    val itemName = when (dateItem) {
                        is Workout -> dateItem.getDescription(requireContext())
                        is ProgramItem -> dateItem.program.name
                        is BParam -> dateItem.getDescription(thBParamRepo)
                        is BPhoto -> dateItem.fixDateTime.toHumanDate(requireContext())
                        is Note -> dateItem.description
                        else -> null
                    }
                    (requireActivity() as MainActivity).showDeleteDialog(listOf(itemName)) {
                        // After deletion the list is reloaded and redrawn at once, without waiting
                        // for onResume.
                        deleteDateItem(dateItem)
                        updateData()
                        updateDialogList()
                    }
                    true
                }

                else -> false
            }
        }
        popup.show()
    }

    /**
     * Dispatches on the same types that updateData puts into dateEvents; any other type is left
     * untouched.
     */
    private fun deleteDateItem(dateItem: Any) {
        when (dateItem) {
            is Workout -> {
                deleteWorkoutUseCase(dateItem)
                // activeWorkout may be null; the safe call then gives null, which never equals an
                // id, so the extra update runs only when the deleted workout is the active one.
                if (activeWorkoutManager.activeWorkout?.id == dateItem.id) {
                    // The string argument is passed to the use case along with the request.
                    updateAllUseCase.executeAsync("delete active workout")
                }
            }

            is ProgramItem -> deleteProgramUseCase(dateItem.program)
            is BParam -> bParamRepo.deleteBParam(dateItem.id)
            is BPhoto -> bPhotoRepo.deleteBPhoto(dateItem)
            is Note -> deleteNotesUseCase.execute(dateItem.id)
        }
    }
}
