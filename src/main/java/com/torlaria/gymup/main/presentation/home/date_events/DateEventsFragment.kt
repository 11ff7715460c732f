/*
 * Shows a dialog listing the workouts, programs, body parameters, body photos and notes whose time
 * falls within one calendar day, taken as epoch milliseconds from the navigation arguments.
 * onCreate loads the list once and subscribes to change flows that only raise dirty flags.
 * onCreateDialog inflates the layout, wires the add buttons and fills the ListView. When the
 * fragment resumes with any flag raised, the data is reloaded and redrawn after a short delay.
 * Because items of all kinds share one list typed Any, click, long-click menu, delete description
 * and deletion each dispatch on the runtime type.
 */
package com.torlaria.gymup.main.presentation.home.date_events

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.DateHelper
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toHumanDate2
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bparam.domain.getDescription
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentDateeventsBinding
import com.torlaria.gymup.main.presentation.MainActivity
import com.torlaria.gymup.note.domain.model.Note
import com.torlaria.gymup.note.domain.model.getDescription
import com.torlaria.gymup.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.program.presentation.program.ProgramItem
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.getDescription
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Окно "События за день"
 */
class DateEventsFragment : DialogFragment() {

    private val args: DateEventsFragmentArgs by navArgs()
    private lateinit var binding: FragmentDateeventsBinding
    private lateinit var date: Date
    /**
     * Mixed list of Workout, ProgramItem, BParam, BPhoto and Note objects, filled in that order by
     * updateData. ListView positions index straight into it, so after any change to its contents
     * updateDialogList must run to rebuild the adapter before another click is handled.
     */
    private val dateEvents = mutableListOf<Any>()
    /**
     * Dirty flags, one per kind of event. The collectors in observeEvents set them, and the
     * delayed block in onResume clears them after the reload.
     */
    private var workoutsChanged = false
    private var programsChanged = false
    private var bParamsChanged = false
    private var bPhotosChanged = false
    private var notesChanged = false

    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val activeWorkoutRepo: ActiveWorkoutRepo by inject()
    private val getNotesInPeriodUseCase: GetNotesInPeriodUseCase by inject()
    private val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
    private val deleteNotesUseCase: DeleteNoteUseCase by inject()
    private val updateAllUseCase: UpdateAllUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The date must be set before updateData and before onCreateDialog, which uses it for the
        // dialog title.
        date = Date(args.time)
        // Loading here means the list is already filled when onCreateDialog runs, since onCreate
        // precedes it. The repositories return plain lists, so the queries run on the thread that
        // calls onCreate.
        updateData()

        // The collectors run in lifecycleScope and stop when the fragment is destroyed. They never
        // reload by themselves; for example, saving a workout on a screen opened from this dialog
        // only raises workoutsChanged, and the reload waits for onResume.
        observeEvents()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding is rebuilt every time the dialog is created, and setListeners and
        // updateDialogList both read it, so they must run after this line.
        binding = FragmentDateeventsBinding.inflate(layoutInflater)

        setListeners()

        updateDialogList()

        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(date.time.toHumanDate2(context))
            .setView(binding.root)
            .create()
    }

    override fun onResume() {
        super.onResume()
        // обновить данные если изменились тренировки/программа и т.д.
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged) {
            // Both steps run together: updateData refills dateEvents, and updateDialogList rebinds
            // the adapter to the new contents. The flags are cleared only after both steps finish.
            lifecycleScope.launchWithDelay(250) {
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
     * Обновляем внутренний список событий
     */
    fun updateData() {
        dateEvents.clear()
        // начало дня -> startTime; начало следующего дня -> endTime
        val startTime = DateHelper.removeTime(date.time)
        // Adding one DAY_OF_YEAR through Calendar rolls into the next month or year as needed, so
        // 31 December ends at 1 January. On a daylight-saving change day the span is 23 or 25
        // hours, not a fixed 86,400,000 ms.
        val cal1 = Calendar.getInstance()
        cal1.timeInMillis = startTime
        cal1.add(Calendar.DAY_OF_YEAR, 1)
        val endTime = cal1.timeInMillis
        // Each query receives the same half-open day bounds, startTime and endTime, and the
        // results are appended in this fixed order, which is also the display order.
        dateEvents.addAll(workoutRepo.getWorkoutsInPeriodWithoutPlanned(startTime, endTime))

        // Programs are wrapped in ProgramItem, so every later type check must match ProgramItem
        // and not the program class itself.
        dateEvents.addAll(
            programRepo.getProgramsInPeriod(startTime, endTime)
                .map { ProgramItem(program = it) })

        // null is passed as the first argument, and only the time bounds limit the result.
        dateEvents.addAll(bParamRepo.getBParams(null, startTime, endTime))
        dateEvents.addAll(bPhotoRepo.getBPhotosInPeriod(startTime,endTime))
        dateEvents.addAll(getNotesInPeriodUseCase.execute(startTime, endTime))
    }

    /**
     * Подписка на изменения тренировок/программы/данных тела - установить флаг изменений
     */
    private fun observeEvents() {
        workoutRepo.listenWorkoutChange()
            .onEach { workoutsChanged = true }
            .launchIn(lifecycleScope)
        programRepo.listenProgramChange()
            .onEach { programsChanged = true }
            .launchIn(lifecycleScope)
        bParamRepo.listenBParamChange()
            .onEach { bParamsChanged = true }
            .launchIn(lifecycleScope)
        bPhotoRepo.listenBPhotoChange()
            .onEach { bPhotosChanged = true }
            .launchIn(lifecycleScope)
        listenNoteChangeUseCase.execute().onEach { notesChanged = true }.launchIn(lifecycleScope)
    }

    // region SETTERS
    private fun setListeners() = with(binding) {
        // Each long-press shows a toast with the label of its add button and returns true, so the
        // long-press is consumed.
        ivAddProgram.setOnLongClickListener {
            toast(R.string.msg_program)
            true
        }
        ivAddWorkout.setOnLongClickListener {
            toast(R.string.msg_workout)
            true
        }
        ivAddBParam.setOnLongClickListener {
            toast(R.string.thBParam_activity_title)
            true
        }
        ivAddBPhoto.setOnLongClickListener {
            toast(R.string.bPhoto_bodyPhoto_title)
            true
        }
        ivAddNote.setOnLongClickListener {
            toast(R.string.note_noteScreen_title)
            true
        }

        // Every id argument gets Long.MIN_VALUE. Only presetDateTime ties the new workout to this
        // dialog's day, as built by DateHelper.getDateWithCurrentTime from the date.
        ivAddWorkout.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToWorkoutInfoAeFragment(
                    workoutId = Long.MIN_VALUE,
                    programDayId = Long.MIN_VALUE,
                    presetWorkoutId = Long.MIN_VALUE,
                    presetDateTime = DateHelper.getDateWithCurrentTime(date)
                )
            findNavController().navigateSafe(action)
        }
        // The two boolean arguments are passed by position. Their meaning is defined by the
        // generated navigation action, not by this code.
        ivAddProgram.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToProgramsFragment(
                    DateHelper.getDateWithCurrentTime(date),
                    false,
                    true
                )
            findNavController().navigateSafe(action)
        }
        ivAddBParam.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToBParamInfoAeFragment(
                    bParamId = Long.MIN_VALUE,
                    presetDateTime = DateHelper.getDateWithCurrentTime(date),
                    presetBParamId = Long.MIN_VALUE
                )
            findNavController().navigateSafe(action)
        }
        // The photo action names its date argument fixDateTime, not presetDateTime, but it
        // receives the same day-plus-current-time value as the other add buttons.
        ivAddBPhoto.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToBPhotoInfoAeFragment(
                    photoId = Long.MIN_VALUE,
                    fixDateTime = DateHelper.getDateWithCurrentTime(date),
                    presetBParamId = Long.MIN_VALUE
                )
            findNavController().navigateSafe(action)
        }
        ivAddNote.setOnSafeClickListener {
            val action = DateEventsFragmentDirections
                .actionDateEventsDialogToNoteInfoAeFragment(
                    noteId = Long.MIN_VALUE,
                    presetDateTime = DateHelper.getDateWithCurrentTime(date)
                )
            findNavController().navigateSafe(action)
        }
    }

    /**
     * Обновление списка согласно событиям
     */
    fun updateDialogList() = with(binding) {
        // Both views are hidden first, and then exactly one is shown: the hint when the list is
        // empty, the ListView otherwise.
        incHint.llHintRoot.visibility = View.GONE
        lvItems.visibility = View.GONE
        if (dateEvents.isEmpty()) {
            incHint.llHintRoot.visibility = View.VISIBLE
            // The cast requires the host context to be MainActivity. Any other host makes the
            // click throw ClassCastException.
            incHint.llHintRoot.setOnSafeClickListener { (requireContext() as MainActivity).showHintDialog(getString(R.string.notebook_screenDescription_hint)) }
            return@with
        }

        lvItems.visibility = View.VISIBLE
        // A new adapter is created on every call, so the rows always reflect the current contents
        // of dateEvents.
        lvItems.adapter =
            DayEventsAdapter(requireContext(), dateEvents, themeManager, workoutRepo, thBParamRepo)
        lvItems.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            navigateToItem(
                dateEvents[position]
            )
        }
        // Returning true consumes the long click, so the item-click navigation does not also run.
        lvItems.setOnItemLongClickListener { _: AdapterView<*>?, view1: View, position: Int, _: Long ->
            showPopupMenu(view1, dateEvents[position])
            true
        }
    }
    // endregion

    private fun navigateToItem(dateItem: Any) {
        // Each branch opens a different screen for its type. An item that matches none of the five
        // types is ignored.
        if (dateItem is Workout) {
            findNavController().navigateSafe(
                DateEventsFragmentDirections.actionDateEventsDialogToWorkoutFragment(
                    workoutId = dateItem.id,
                    programDayId = Int.MIN_VALUE
                )
            )
        } else if (dateItem is ProgramItem) {
            findNavController().navigateSafe(
                DateEventsFragmentDirections.actionDateEventsDialogToProgramFragment(
                    programId = dateItem.program.id,
                    addBackStack = false
                )
            )
        } else if (dateItem is BParam) {
            findNavController().navigateSafe(
                DateEventsFragmentDirections.actionDateEventsDialogToBParamInfoAeFragment(
                    bParamId = dateItem.id,
                    presetDateTime = Long.MIN_VALUE,
                    presetBParamId = Long.MIN_VALUE
                )
            )
        } else if (dateItem is BPhoto) {
            // The photo viewer receives a one-element id array holding only this photo.
            findNavController().navigateSafe(
                DateEventsFragmentDirections.actionDateEventsDialogToBPhotoViewFragment(
                    bPhotoIds = longArrayOf(dateItem.id),
                    startPhotoId = 0
                )
            )
        } else if (dateItem is Note) {
            findNavController().navigateSafe(
                DateEventsFragmentDirections.actionDateEventsDialogToNoteInfoAeFragment(
                    noteId = dateItem.id,
                    presetDateTime = Long.MIN_VALUE
                )
            )
        }
    }

    private fun showPopupMenu(view: View, dateItem: Any) {
        // The popup is anchored to the long-pressed row view, right-aligned by Gravity.RIGHT.
        val popupMenu = PopupMenu(requireContext(), view, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_date_event)
        popupMenu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_delete) {
                // The text built here is only shown in the confirmation dialog. For a type outside
                // the five, null is still passed inside the one-element list.
                val tDeletedItem: String?
                if (dateItem is Workout) {
                    tDeletedItem = dateItem.getDescription(requireContext())
                } else if (dateItem is ProgramItem) {
                    tDeletedItem = dateItem.program.name
                } else if (dateItem is BParam) {
                    tDeletedItem = dateItem.getDescription(thBParamRepo)
                } else if (dateItem is BPhoto) {
                    tDeletedItem = dateItem.fixDateTime.toHumanDate(requireContext())
                } else if (dateItem is Note) {
                    tDeletedItem = dateItem.getDescription()
                } else {
                    tDeletedItem = null
                }
                (requireActivity() as MainActivity)
                    .showDeleteDialog(listOf(tDeletedItem)) {
                        // Deletion runs only after the user confirms. The reload and redraw follow
                        // it directly, so the list updates at once instead of waiting for
                        // onResume.
                        deleteDateItem(dateItem) // удаляем DateItem
                        updateData()
                        updateDialogList()
                    }
                // Returning true marks the delete item as handled. Any other menu item returns
                // false.
                true
            } else false
        }
        popupMenu.show()
    }

    // region POPUP MENU
    private fun deleteDateItem(dateItem: Any) {
        if (dateItem is Workout) {
            workoutRepo.delete(dateItem.id)

            // The active-workout check runs after the delete. If the deleted id matches the active
            // workout, updateAllUseCase is started with a reason string.
            val activeWorkout = activeWorkoutRepo.getActiveWorkout()
            if (activeWorkout != null && activeWorkout.id == dateItem.id) {
                updateAllUseCase.executeAsync("delete active workout")
            }
        } else if (dateItem is ProgramItem) {
            programRepo.deleteProgram(dateItem.program.id)
        } else if (dateItem is BParam) {
            bParamRepo.deleteBParam(dateItem.id)
        } else if (dateItem is BPhoto) {
            // Unlike the other branches, which pass an id, the photo branch passes the whole
            // BPhoto object to the repository.
            bPhotoRepo.deleteBPhoto(dateItem)
        } else if (dateItem is Note) {
            deleteNotesUseCase.execute(dateItem.id)
        }
    }
}
// endregion
