/*
 * Lets the user create a new program or edit an existing one: its name, short description, colour
 * label and date/time. onCreate either loads the program by id or builds a new one, and subscribes
 * to change events that only raise a flag. onCreateView then runs checkEntity, which may reload
 * the program, fills the fields, and registers the menu. The menu item and the main action button
 * share one save path: a new program is added and opened, an edited one is saved and the screen
 * closes. The calendar field is shared state, seeded at creation, changed by both pickers, shown
 * by updateDateTime and written back on save.
 */
package com.torlaria.gymup.program.presentation.program_ae

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate3OrToday
import com.torlaria.app_wear.utils.toHumanTime
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.PickColorFragment
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.isEmpty
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.textOrNull
import com.torlaria.gymup.databinding.FragmentProgramAeBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.program.domain.entity.Program
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class ProgramInfoAeFragment : MyFragment(), MainActionButtonController, UserChangeController, MenuProvider {
    private lateinit var binding: FragmentProgramAeBinding
    private val tooltipRepo: TooltipRepo by inject()
    private val programRepo: ProgramRepo by inject()
    private val userRepo: UserRepo by inject()
    private val args: ProgramInfoAeFragmentArgs by navArgs()
    /**
     * Holds the date and time that are shown and saved; it starts at the current time unless the
     * stored addingTime or a positive composeTime replaces it.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Raised by the change subscription and consumed in checkEntity, so the program is reloaded at
     * most once per raised flag.
     */
    private var programChanged = false
    lateinit var program: Program

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A positive id means editing. If the repo returns null, program stays uninitialized, the
        // subscription below is skipped, and checkEntity later makes onCreateView pop back.
        if (args.programId > 0) {
            program = programRepo.getProgram(args.programId) ?: return
            program.addingTime?.let { calendar.timeInMillis = it }
        } else {    // new program
            if (args.composeTime > 0) {
                calendar.timeInMillis = args.composeTime
            }
            // The default name numbers the new program after the user's current ones: with 3 user
            // programs it ends in "#4".
            val name = String.format("%s #%d", getString(R.string.msg_program), programRepo.userPrograms.size + 1)
            // The id Long.MIN_VALUE is never positive, so updateDateTime always shows the calendar
            // for this program and mainActionText, which checks args, offers adding.
            program = Program(
                Long.MIN_VALUE,
                getCurrUserId(userRepo),
                null,
                name,
                null,
                null,
                null,
                calendar.timeInMillis
            )
        }

        // Only events carrying this program's id set the flag. Collection runs in lifecycleScope
        // and ends when the fragment is destroyed.
        programRepo.listenProgramChange()
            .filter { it == program.id }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // No view is built when the program could not be loaded or vanished after a change; the
        // fragment pops itself and returns null.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentProgramAeBinding.inflate(layoutInflater)
        binding.etName.setText(program.name)
        binding.etShortDescription.setText(program.description)
        updateDateTime()
        updateVisualLabel()

        // The button and the menu title both read mainActionText, so they always show the same
        // label.
        mainActionButtonState.value = ActionButtonState(mainActionText)

        setListeners()

        // Tying the provider to viewLifecycleOwner with RESUMED shows the menu only while the view
        // is resumed and removes it with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // A subtitle is shown only when an existing program is edited.
        setToolbarSubTitle(if (args.programId > 0) getString(R.string.msg_description) else null)
        return binding.root
    }

    // --------------------- implements MenuProvider --------------------------------
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_program_ae, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_addOrSave).title = mainActionText
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> { onMainActionButtonClicked(); return true }
        }
        return false
    }
    // --------------- implements MainActionButtonController ------------------------
    override val mainActionButtonState: MutableStateFlow<ActionButtonState?> = MutableStateFlow(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onMainActionButtonClicked() {
        // The name is the only required field; with it empty nothing is written and a snackbar is
        // shown.
        if (binding.etName.isEmpty()) {
            getAct().showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }

        program.name = binding.etName.text.toString()
        program.description = binding.etShortDescription.textOrNull()
        // The date label is blank only for a stored program with no addingTime that the user left
        // untouched, so such a program keeps a null addingTime. Any picker use sets addingTime to
        // 0, the label fills, and here it becomes the calendar's millis.
        if (binding.incDateTime.tvDate.text.toString().isNotEmpty()) {
            program.addingTime = calendar.timeInMillis
        }
        // For a new program the id is read after addProgram and passed to the program screen
        // together with false.
        if (args.programId <= 0) {
            programRepo.addProgram(program)
            val directions = ProgramInfoAeFragmentDirections.actionProgramInfoAeFragmentToProgramFragment(
                program.id,
                false
            )
            findNavController().navigateSafe(directions)
        } else {
            programRepo.saveProgram(program)
            findNavController().popBackStack()
        }
    }

    private val mainActionText: String
        get() = if (args.programId <= 0)
                    getString(R.string.action_addToNotebook)
                else getString(R.string.action_save)

    /**
     * Returns false when the program was never loaded or no longer exists. When the flag is set,
     * it is cleared first and the program is reloaded by id, so edits made elsewhere replace the
     * held copy.
     */
    private fun checkEntity(): Boolean {
        if (!this::program.isInitialized) {
            return false
        }
        if (programChanged) {
            programChanged = false
            program = programRepo.getProgram(program.id) ?: return false
        }
        return true
    }

    private fun setListeners() {
        binding.ivVisualLabelTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(it, R.string.program_visualLabel_tooltip, "program_visualLabel")
        }
        binding.tvVisualLabel.setOnSafeClickListener {
            // Both callbacks change the held program only and redraw the label; nothing is stored
            // until the save path runs.
            val colorListener = object : PickColorFragment.ColorListener {
                override fun onPicked(color: Int) {
                    program.color = color
                    updateVisualLabel()
                }

                override fun onCleared() {
                    program.color = null
                    updateVisualLabel()
                }
            }

            // The dialog opens with the current colour, which may be null, and is shown on the
            // activity's fragment manager under the tag "dlg1".
            val colorDialog = PickColorFragment.newInstance(program.color, colorListener)
            colorDialog.show(requireActivity().supportFragmentManager, "dlg1")
        }
        binding.incDateTime.tvDate.setOnSafeClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                // A non-null addingTime, even 0, makes updateDateTime show the calendar instead of
                // blanks. The 0 itself is replaced on save.
                program.addingTime = 0
                updateDateTime()
            }

            // Calendar.MONTH is zero-based, as is the month the DatePickerDialog takes and
            // returns, so values pass through unchanged.
            DatePickerDialog(
                requireContext(),
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        binding.incDateTime.tvTime.setOnSafeClickListener {
            val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                program.addingTime = 0
                updateDateTime()
            }
            // The final true opens the picker in 24-hour mode.
            TimePickerDialog(
                requireContext(),
                timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            ).show()
        }
    }

    /**
     * Обновляет показ визуальной метки.
     */
    fun updateVisualLabel() {
        val color = program.color
        // A null colour, or a null result from getColoredDot, leaves the label empty.
        val coloredDot = if (color != null) {
            MyLib.getColoredDot(color) ?: ""
        } else ""
        binding.tvVisualLabel.text = coloredDot
    }

    private fun updateDateTime() {
        // A stored program without addingTime shows blank date and time. A new program never
        // matches, because its id is not positive.
        if (program.id > 0 && program.addingTime == null) {
            binding.incDateTime.tvDate.text = ""
            binding.incDateTime.tvTime.text = ""
        } else {
            binding.incDateTime.tvDate.text = calendar.timeInMillis.toHumanDate3OrToday(requireContext())
            binding.incDateTime.tvTime.text = calendar.timeInMillis.toHumanTime(requireContext())
        }
    }
}
