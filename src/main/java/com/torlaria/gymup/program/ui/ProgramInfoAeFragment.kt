/*
 * Add-or-edit screen for a program: onCreate loads the program by id, or builds a new one with a
 * numbered default name. onCreateView fills the name, description, colour label and date/time
 * fields from it, and the main button writes the edits back. A new program is then added and
 * opened; an existing one is saved and the screen pops back. A shared Calendar holds the chosen
 * date and time, which the pickers change and the save copies into addingTime. A repository change
 * flow raises a flag so that a rebuilt view reloads the program first.
 */
package com.torlaria.gymup.program.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.PickColorFragment
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentProgramAeBinding
import com.torlaria.gymup.program.model.Program
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Calendar

class ProgramInfoAeFragment: MyFragment() {
    private val args: ProgramInfoAeFragmentArgs by navArgs()
    private lateinit var binding: FragmentProgramAeBinding
    internal lateinit var program: Program
    private val calendar = Calendar.getInstance()
    /**
     * Set by the change listener and cleared by checkEntity, so a stale copy is reloaded only once
     * per change.
     */
    private var programChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (args.programId != -1L) {
            // An unknown id leaves program uninitialized, and onCreateView then pops back instead
            // of inflating.
            program = app.programRepo.getProgramById(args.programId) ?: return
            // A value of -1 means no date has been set, so the calendar keeps the current time.
            if (program.addingTime != -1L)
                calendar.timeInMillis = program.addingTime
        } else { // new program
            program = Program()
            if (args.composeTime != -1L)
                calendar.timeInMillis = args.composeTime
            // With 3 user programs, the new one is named with the program title followed by " #4".
            program.name = String.format("%s #%d",
                getString(R.string.msg_program), (app.programRepo.userPrograms.size + 1))
        }

        // The listener is launched in onCreate on the fragment's lifecycle scope, so changes made
        // while the view is gone still set the flag.
        app.programRepo.listenProgramChange()
            .filter { it == program._id }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Covers both a failed load and a program deleted after a change notification.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentProgramAeBinding.inflate(layoutInflater)

        binding.etName.setText(program.name)
        binding.etShortDescription.setText(program.description)
        updateDateTime()
        updateVisualLabel()
        binding.btnMainAction.setText(if (args.programId == -1L) R.string.action_add else R.string.action_save)

        setListeners(adding = args.programId == -1L)

        return binding.root
    }

    /** False if the program isn't loaded or no longer exists */
    private fun checkEntity(): Boolean {
        if (!this::program.isInitialized) return false

        if (programChanged) {
            programChanged = false
            program = app.programRepo.getProgramById(program._id) ?: return false
        }
        return true
    }

    private fun setListeners(adding: Boolean) {
        binding.btnMainAction.setOnClickListener {
            // Only a fully empty name is rejected; a name made only of spaces passes.
            if (binding.etName.text.toString() == "") {
                act.toastLong(R.string.error_fillFields)
                return@setOnClickListener
            }
            program.apply {
                name = binding.etName.text.toString()
                description = binding.etShortDescription.text.toString()
                // The date field is blank only for an existing program with no date, so addingTime
                // stays -1 unless a picker was used.
                if (binding.incDateTime.tvDate.text.toString().isNotEmpty())
                    addingTime = calendar.timeInMillis
            }
            if (adding) {
                // The navigation below reads program._id, so this add must run first.
                app.programRepo.addProgram(program)  // will get id
                findNavController().navigateSafe(
                    ProgramInfoAeFragmentDirections.actionProgramInfoAeFragmentToProgramFragment(
                        program._id,
                        autoAdd = false
                    )
                )
            } else {
                program.save()
                findNavController().popBackStack()
            }
        }
        binding.ivVisualLabelTooltip.setOnClickListener {
            TooltipManager.showCommonTooltip(
                act, it, R.string.program_visualLabel_tooltip, "program_visualLabel")
        }
        binding.tvVisualLabel.setOnClickListener {
            val listener: PickColorFragment.ColorListener = object : PickColorFragment.ColorListener {
                override fun onPicked(color: Int) {
                    program.color = color
                    updateVisualLabel()
                }

                override fun onCleared() {
                    // -1 is the "no colour" value that updateVisualLabel renders as empty text.
                    program.color = -1
                    updateVisualLabel()
                }
            }
            PickColorFragment.newInstance(program.color, listener).show(act.supportFragmentManager, "dlg1")
        }
        binding.incDateTime.tvDate.setOnClickListener {
            DatePickerDialog(
                act,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = monthOfYear
                    calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    // 0 moves addingTime away from -1, so updateDateTime shows the calendar
                    // instead of blanking the fields; the save then replaces it with the calendar
                    // time.
                    program.addingTime = 0
                    updateDateTime()
                }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        binding.incDateTime.tvTime.setOnClickListener {
            TimePickerDialog(
                act,
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minute
                    // Same as the date picker: clearing the -1 marker makes the picked time
                    // visible.
                    program.addingTime = 0
                    updateDateTime()
                }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true
            ).show()
        }
    }

    /**
     * Called at view creation and from the colour picker callbacks after program.color changes.
     */
    internal fun updateVisualLabel() {
        binding.tvVisualLabel.text =
            if (program.color == -1) "" else MyLib.getColoredDot(program.color)
    }

    private fun updateDateTime() {
        /* existing program whose date/time is not set */
        if (program._id != -1L && program.addingTime == -1L) {
            binding.incDateTime.tvDate.text = ""
            binding.incDateTime.tvTime.text = ""
            return
        }
        // A date that falls today is shown as the localized "today" title; any other date is
        // formatted by the app's own DateUtils.
        val dateStr: String =
            if (DateUtils.isToday(calendar.timeInMillis)) getString(R.string.title_today)
            else com.torlaria.gymup.common.utils.DateUtils.getMyDate3(act, calendar.timeInMillis)
        binding.incDateTime.tvDate.text = dateStr
        // The time is always formatted from the calendar, even when the date is shown as "today".
        binding.incDateTime.tvTime.text =
            com.torlaria.gymup.common.utils.DateUtils.getMyTime(act, calendar.timeInMillis)
    }
}
