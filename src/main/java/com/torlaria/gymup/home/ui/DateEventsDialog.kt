/*
 * Shows a dialog listing everything recorded on one calendar day (workouts, programs, body
 * parameters, body photos and notes), with buttons to add each kind and taps that open the tapped
 * entry. The day comes from the navigation argument's time in onCreate, which also loads the
 * events into the shared dateEvents list and subscribes to change streams before any view exists.
 * The subscriptions only raise per-kind flags; onResume checks them and, after a short delay,
 * reloads the list and rebuilds the adapter. All screen changes go through the navigation graph's
 * generated directions.
 */
package com.torlaria.gymup.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bphoto.model.BPhoto
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.ui.DayEventsAdapter
import com.torlaria.gymup.common.ui.base.activity.My2Activity
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentDateeventsBinding
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.program.presentation.program.ProgramUserUi
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Date

class DateEventsDialog : DialogFragment(){

    /**
     * Set once in onCreate from args.time and read by every load and every add button, so it must
     * not be touched before onCreate runs.
     */
    private lateinit var date: Date
    private val args: DateEventsDialogArgs by navArgs()

    private val dateEvents = mutableListOf<Any>()
    // представляет список событий в этот день (тренировки, замеры параметров и т.д.)

    private var workoutsChanged = false
    private var programsChanged = false
    private var bParamsChanged = false
    private var bPhotosChanged = false
    private var notesChanged = false

    private lateinit var binding: FragmentDateeventsBinding


    /**
     * Loading and subscribing here, rather than in onCreateView, means the list is filled before
     * the first layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        date = Date(args.time)
        updateData()
        observeEvents()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {
        // The binding is rebuilt on each view creation, so setListeners and updateDialogList must
        // run after this line.
        binding = FragmentDateeventsBinding.inflate(layoutInflater)
        setListeners()
        updateDialogList()
        dialog?.setTitle(DateUtils.getMyDate2(requireContext(), date.time))
        return binding.root
    }


    override fun onResume() {
        super.onResume()
        // A change seen while another screen was open is applied here on return; with no flag set
        // the current list is kept as is.
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged) {
            lifecycleScope.launchWithDelay(250) {
                // The reload runs after a 250 ms delay, and the flags are cleared only after
                // updateData and updateDialogList have finished.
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
     * Обновляет список событий дня (загружает их из базы)
     */
    private fun updateData() {
        // Clearing first keeps repeated calls from adding the same events twice.
        dateEvents.clear()
        // The range starts at DateUtils.removeTime of the chosen time, and endMs is that instant
        // moved one calendar day forward. Calendar.add shifts by a calendar day, not by a fixed
        // 86,400,000 ms.
        val startMs = DateUtils.removeTime(date.time)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startMs
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val endMs = calendar.getTimeInMillis()

        // The order of the addAll calls sets the order of rows: workouts, then programs, body
        // parameters, photos and notes.
        dateEvents.addAll(WorkoutManager.getWorkoutsInPeriod2(startMs, endMs))

        // Programs are wrapped in ProgramUserUi so the item click handler can match that type.
        GymupApp.get().programRepo.getProgramsInPeriod(startMs, endMs)
            .map { ProgramUserUi(it) }
            .let { dateEvents.addAll(it) }

        dateEvents.addAll(BParamManager.getBParams(null, startMs, endMs))
        dateEvents.addAll(BPhotoManager.getBPhotosInPeriod(startMs, endMs))
        // Koin's inject is a lazy delegate, so the use case is resolved on first use inside this
        // call.
        val getNotesInPeriodUseCase: GetNotesInPeriodUseCase by inject()
        dateEvents.addAll(getNotesInPeriodUseCase.execute(startMs, endMs))
    }


    /**
     * Every stream is collected in lifecycleScope, so collection stops when the fragment is
     * destroyed. The handlers only set flags and never reload directly.
     */
    private fun observeEvents() {
        WorkoutManager.listenWorkoutChange()
            .onEach { workoutsChanged = true }
            .launchIn(lifecycleScope)

        GymupApp.get().programRepo.listenProgramChange()
            .onEach { programsChanged = true }
            .launchIn(lifecycleScope)

        BParamManager.listenBParamChange()
            .onEach { bParamsChanged = true }
            .launchIn(lifecycleScope)

        BPhotoManager.listenBPhotoChange()
            .onEach { bPhotosChanged = true }
            .launchIn(lifecycleScope)

        val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
        listenNoteChangeUseCase.execute()
            .onEach { notesChanged = true }
            .launchIn(lifecycleScope)
    }


    /**
     * Each add button passes -1L where an existing item's id is given on the click path. It also
     * passes the dialog's date through DateUtils.getDateWithCurrentTime.
     */
    private fun setListeners() {
        binding.ivAddWorkout.setOnClickListener {
            val action = DateEventsDialogDirections.actionDateEventsDialogToWorkoutInfoAeFragment(
                -1L,
                -1L,
                -1L,
                DateUtils.getDateWithCurrentTime(date)
            )
            findNavController().navigateSafe(action)
        }

        binding.ivAddProgram.setOnClickListener {
            val action = DateEventsDialogDirections.actionDateEventsDialogToProgramsFragment(
                false, true,
                DateUtils.getDateWithCurrentTime(date))
            findNavController().navigateSafe(action)
        }

        binding.ivAddBParam.setOnClickListener {
            val action =
                DateEventsDialogDirections.actionDateEventsDialogToBParamInfoAeFragment(
                    -1L, DateUtils.getDateWithCurrentTime(date), -1L
                )
            findNavController().navigateSafe(action)
        }

        binding.ivAddBPhoto.setOnClickListener {
            val action =
                DateEventsDialogDirections.actionDateEventsDialogToBPhotoInfoAeFragment(
                    -1L, DateUtils.getDateWithCurrentTime(date), -1L
                )
            findNavController().navigateSafe(action)
        }

        binding.ivAddNote.setOnClickListener {
            val action =
                DateEventsDialogDirections.actionDateEventsDialogToNoteInfoAeFragment(
                    -1L, DateUtils.getDateWithCurrentTime(date)
                )
            findNavController().navigateSafe(action)
        }
    }


    /**
     * Both views are hidden first, then exactly one is shown: the hint when the day is empty, the
     * list otherwise.
     */
    private fun updateDialogList() {
        binding.incHint.llHintRoot.visibility = View.GONE
        binding.lvItems.visibility = View.GONE
        if (dateEvents.isEmpty()) {
            binding.incHint.llHintRoot.visibility = View.VISIBLE
            binding.incHint.llHintRoot.setOnClickListener {
                (requireContext() as My2Activity).showHintDialog(getString(R.string.notebook_screenDescription_hint))
            }
        } else {
            binding.lvItems.visibility = View.VISIBLE
            // A new adapter is built on every call over the same dateEvents list, so click
            // positions index straight into that list.
            binding.lvItems.adapter = DayEventsAdapter(requireContext(), dateEvents)
            binding.lvItems.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                when (val event = dateEvents[position]) {
                    is Workout -> {
                        val action = DateEventsDialogDirections.actionDateEventsDialogToWorkoutFragment(
                            event._id)
                        findNavController().navigateSafe(action)
                    }
                    is BParam -> {
                        val action = DateEventsDialogDirections.actionDateEventsDialogToBParamInfoAeFragment(
                            event._id, -1L, -1L)
                        findNavController().navigateSafe(action)
                    }
                    is BPhoto -> {
                        // The photo viewer receives a one-element id array with start index 0.
                        val action = DateEventsDialogDirections.actionDateEventsDialogToBPhotoViewFragment(
                            longArrayOf(event._id), 0)
                        findNavController().navigateSafe(action)
                    }
                    is ProgramUserUi -> {
                        val action = DateEventsDialogDirections.actionDateEventsDialogToProgramFragment(
                            event.id, false)
                        findNavController().navigateSafe(action)
                    }
                    is Note -> {
                        val action = DateEventsDialogDirections.actionDateEventsDialogToNoteInfoAeFragment(
                            event.id, -1L)
                        findNavController().navigateSafe(action)
                    }
                }
            }
        }
    }
}
