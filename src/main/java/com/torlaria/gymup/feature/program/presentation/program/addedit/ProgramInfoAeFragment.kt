/*
 * A screen for adding a new program or editing an existing one's name, description, color label
 * and adding date and time. onCreate loads the program by id, or builds an unsaved default one,
 * and starts watching repository changes to that program. onCreateView reloads the program if it
 * was flagged as changed, fills the fields and registers the menu. The main action, from the
 * button or the menu, checks the name, copies the fields into the program, then either saves and
 * goes back or adds and opens the program screen. The shared calendar holds the picked date and
 * time until save.
 */
package com.torlaria.gymup.feature.program.presentation.program.addedit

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.isEmpty
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.textOrNull
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate3OrToday
import com.torlaria.gymup.core.toHumanTime
import com.torlaria.gymup.databinding.FragmentProgramAeBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import java.util.Calendar
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.android.inject

class ProgramInfoAeFragment : MyFragment(), MainActionButtonController, UserChangeController,
    MenuProvider {

    private val args: ProgramInfoAeFragmentArgs by navArgs()
    private lateinit var binding: FragmentProgramAeBinding
    lateinit var program: Program
    /**
     * Set by the repository-change collector and consumed, then cleared, by checkEntity.
     */
    private var programChanged = false
    /**
     * Working date and time for the pickers; it is copied to program.addingTime only on save.
     */
    private val calendar = Calendar.getInstance()
    private val tooltipManager: TooltipManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val currentUserManager: CurrentUserManager by inject()
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If an existing program is not found, this returns before listenEntityChange, leaving
        // program uninitialized so checkEntity later pops the screen.
        if (args.programId > 0) {
            program = programRepo.getProgram(args.programId) ?: return
            // Seeds the pickers with the stored adding time; a null one leaves the calendar at
            // now.
            program.addingTime?.let { calendar.timeInMillis = it }
        } else {
            // A positive composeTime seeds the calendar, otherwise it stays at now. The default
            // program gets id Long.MIN_VALUE, the current user, the calendar time, and a name
            // "<msg_program> #N" where N is the user's program count plus one, so 3 existing
            // programs give "#4".
            if (args.composeTime > 0) calendar.timeInMillis = args.composeTime

            // program is not saved yet, so we construct a default one
            program = Program(
                Long.MIN_VALUE,
                currentUserManager.currUserId,
                null,
                String.format("%s #%d",
                    getString(R.string.msg_program),
                    programRepo.getUserPrograms().size + 1
                ),
                null,
                null,
                null,
                calendar.timeInMillis
            )
        }
        // Runs only once program is assigned, because the filter reads program.id.
        listenEntityChange()
    }

    /**
     * The filter reads program.id on every emission, so it follows later reassignments of program;
     * collection lives as long as the fragment's lifecycleScope.
     */
    private fun listenEntityChange() {
        programRepo.entityActionFlow
            .filter { it.entity.id == program.id }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Fails when no program was loaded or a flagged reload returns null; the screen then
        // closes without a view.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentProgramAeBinding.inflate(layoutInflater)
        binding.etName.setText(program.name)
        binding.etShortDescription.setText(program.description)
        updateDateTime()
        updateVisualLabel()
        mainActionButtonState.value = ActionButtonState(getMainActionText())
        setListeners()
        // Bound to the view lifecycle, so the menu is shown only while the fragment is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        toolbarSubTitle = if (args.programId > 0) getString(R.string.msg_description) else null
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_common_ae, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        val item = menu.findItem(R.id.menu_addOrSave)
        item.title = getMainActionText()
    }

    /**
     * Only the add/save item is consumed; returning false leaves other items to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.menu_addOrSave -> {
            onMainActionButtonClicked()
            true
        }
        else -> false
    }

    override fun onMainActionButtonClicked() {
        // A blank name stops the save with a snackbar and changes nothing.
        if (binding.etName.isEmpty()) {
            uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }
        program.name = binding.etName.text.toString()
        program.description = binding.etShortDescription.textOrNull()
        // Empty date text occurs only for a stored program with no adding time that the user left
        // untouched, so its null addingTime is kept.
        if (binding.incDateTime.tvDate.text.toString().isNotEmpty()) {
            program.addingTime = calendar.timeInMillis
        }
        // For a new program, program.id is read after addProgram returns and passed to the program
        // screen.
        if (args.programId > 0) { // If program is already in the DB
            programRepo.saveProgram(program)
            findNavController().popBackStack()
        } else {
            programRepo.addProgram(program) // Save new program in the DB
            val action = ProgramInfoAeFragmentDirections
                .actionProgramInfoAeFragmentToProgramFragment(program.id, false)
            findNavController().navigateSafe(action)
        }
    }

    private fun getMainActionText(): String = when {
        args.programId <= 0 -> getString(R.string.action_addToNotebook)
        else -> getString(R.string.action_save)
    }

    /**
     * The initialization check must come first, because reading program before assignment throws.
     */
    private fun checkEntity(): Boolean {
        if (!::program.isInitialized) return false

        if (programChanged) {
            programChanged = false
            // The flag is cleared before the reload, and the stored copy replaces the in-memory
            // object.
            program = programRepo.getProgram(program.id) ?: return false
        }
        return true
    }

    private fun setListeners() {
        binding.ivVisualLabelTooltip.setOnSafeClickListener {
            tooltipManager.showCommonTooltip(it, R.string.program_visualLabel_tooltip, "program_visualLabel")
        }
        binding.tvVisualLabel.setOnSafeClickListener {
            // Color changes only touch the in-memory program and are persisted by the main action.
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

            val dialog = PickColorFragment.newInstance(program.color, colorListener)
            dialog.show(requireActivity().supportFragmentManager, "dlg1")
        }
        binding.incDateTime.tvDate.setOnSafeClickListener {
            val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // A non-null placeholder makes updateDateTime show the fields even for a stored
                // program that had no adding time; the real value is taken from the calendar on
                // save.
                program.addingTime = 0L
                updateDateTime()
            }
            DatePickerDialog(requireContext(), listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        binding.incDateTime.tvTime.setOnSafeClickListener {
            val listener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                program.addingTime = 0L
                updateDateTime()
            }
            // The last argument selects a 24-hour clock.
            TimePickerDialog(requireContext(), listener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true).show()
        }
    }

    fun updateVisualLabel() {
        // A null color clears the label to an empty string.
        val coloredDot = program.color?.let { MyLib.getColoredDot(it) } ?: ""
        binding.tvVisualLabel.text = coloredDot
    }

    private fun updateDateTime() {
        // New programs have id Long.MIN_VALUE, so they always show the calendar; only a stored
        // program whose addingTime is still null shows blank date and time.
        if (program.id > 0 && program.addingTime == null) {
            binding.incDateTime.tvDate.text = ""
            binding.incDateTime.tvTime.text = ""
        } else {
            binding.incDateTime.tvDate.text = calendar.timeInMillis.toHumanDate3OrToday(requireContext())
            binding.incDateTime.tvTime.text = calendar.timeInMillis.toHumanTime(requireContext())
        }

    }
}
