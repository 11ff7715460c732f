/*
 * A screen for creating or editing a note: the title, the body text, a date and time, and an
 * optional colour label are shown in views and sent to NoteInfoAeViewModel. Each user action goes
 * to a view model method. The view model's flows are collected for the life of the view and drawn
 * back into the same views. A separate command flow carries one-off actions such as snackbars,
 * back navigation, pickers and the delete confirmation. Dialog results go back through the view
 * model's entered and confirmed callbacks, so the view model stays the single holder of the note's
 * values.
 */
package com.torlaria.gymup.note.presentation.note

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate3OrToday
import com.torlaria.app_wear.utils.toHumanTime
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.PickColorFragment
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.common.utils.textOrNull
import com.torlaria.gymup.databinding.FragmentNoteBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class NoteInfoAeFragment : MyFragment(), MainActionButtonController, UserChangeController,
    MenuProvider {

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    /**
     * Stays null until mainButtonTextFlow emits. After that the observer replaces it with a new
     * state that carries the resolved label.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    private val args: NoteInfoAeFragmentArgs by navArgs()
    /**
     * Koin hands these values to the view model by position, so their order must match the view
     * model's constructor: first the note id, then the compose time, each passed through
     * positiveOrNull.
     */
    internal val viewModel: NoteInfoAeViewModel by viewModel {
        parametersOf(
            args.noteId.positiveOrNull(),
            args.composeTime.positiveOrNull(),
        )
    }
    /**
     * Kept in a field because onPrepareMenu must answer at once and cannot wait on a flow. It
     * starts false, so the delete item stays hidden until the view model says otherwise.
     */
    private var showDeleteItemInOptionsMenu = false
    private val tooltipRepo: TooltipRepo by inject()
    /**
     * Set in onCreateView before any listener or observer is attached, since every one of them
     * reads it.
     */
    private lateinit var binding: FragmentNoteBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the root is attached by returning it from onCreateView.
        binding = FragmentNoteBinding.inflate(layoutInflater)
        // Listeners and observers are wired only after the binding is assigned; calling them
        // earlier would hit the uninitialised lateinit.
        setViewListeners()
        setViewModelObservers()

        // Tied to the view lifecycle and the RESUMED state, so the menu items appear only while
        // this screen is resumed and are removed when its view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_note, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        val deleteItem = menu.findItem(R.id.menu_delete)
        // Assumes R.menu.fragment_note has a menu_delete item; findItem would give null otherwise.
        deleteItem.setVisible(showDeleteItemInOptionsMenu)
    }

    /**
     * Returning false for unknown items lets other menu providers or the activity handle them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.getItemId()) {
            R.id.menu_addOrSave -> {
                viewModel.onOptionsMenuAddOrSaveClicked()
                return true
            }

            R.id.menu_delete -> {
                viewModel.onOptionsMenuDeleteClicked()
                return true
            }

            else -> return false
        }
    }

    override fun onMainActionButtonClicked() {
        viewModel.onActionButtonClicked()
    }

    private fun setViewListeners() {
        binding.etTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This also runs after the observer's own setText calls. The text is then reported
            // back to the view model, and the equality check in setViewModelObservers keeps that
            // echo from rewriting the field.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                viewModel.onTitleEntered(text)
            }
        })
        binding.etNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                viewModel.onTextEntered(text)
            }
        })
        binding.dateTime.tvDate.setOnSafeClickListener {
            viewModel.onDateClicked()
        }
        binding.dateTime.tvTime.setOnSafeClickListener {
            viewModel.onTimeClicked()
        }
        binding.ivVisualLabelTooltip.setOnSafeClickListener {
            viewModel.onVisualLabelHelpClicked()
        }
        binding.tvVisualLabel.setOnSafeClickListener {
            viewModel.onVisualLabelClicked()
        }
    }

    private fun setViewModelObservers() {
        // Skip unchanged values to keep the cursor position
        viewModel.titleFlow.onEach { newTitle: String? ->
            if (newTitle == binding.etTitle.textOrNull()) return@onEach

            binding.etTitle.setText(newTitle)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.textFlow.onEach { newText: String? ->
            if (newText == binding.etNote.textOrNull()) return@onEach

            binding.etNote.setText(newText)
            // Link tapping is switched on only once there is text, so an empty note keeps its
            // normal behaviour.
            if (!newText.isNullOrEmpty()) {
                binding.etNote.allowLinkOpeningOnTap()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.dateTimeMsFlow.onEach { newDateTimeMs ->
            if (newDateTimeMs == null) {
                binding.dateTime.tvDate.text = null
                binding.dateTime.tvTime.text = null
                return@onEach
            }

            val c = Calendar.getInstance()
            c.setTimeInMillis(newDateTimeMs)
            binding.dateTime.tvDate.text =
                c.getTimeInMillis().toHumanDate3OrToday(requireContext())
            binding.dateTime.tvTime.text = newDateTimeMs.toHumanTime(requireContext())
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // When the colour is null, the label is set to an empty string, so no dot is drawn.
        viewModel.colorFlow.onEach { newColor: Int? ->
            binding.tvVisualLabel.text =
                if (newColor != null) MyLib.getColoredDot(newColor) else ""
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The view model emits a string resource id; the fragment resolves it here, so the label
        // follows the current locale.
        viewModel.mainButtonTextFlow.onEach { newTextId: Int ->
            mainActionButtonState.value =
                ActionButtonState(getString(newTextId))
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The field is stored first and the menu invalidated after, because the refresh calls
        // onPrepareMenu, which reads this field.
        viewModel.showDeleteItemInOptionsMenuFlow.onEach { newValue ->
            showDeleteItemInOptionsMenu = newValue
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach { command ->
            when (command) {
                is NoteInfoAeViewModel.Command.ShowSnackbar -> {
                    // The view model sends only the resource id; the text is resolved here.
                    getAct().showCommonSnackbar(getString(command.resId))
                }

                is NoteInfoAeViewModel.Command.NavigateBack -> {
                    findNavController().popBackStack()
                }

                // Matched without is, because this command carries no data and is compared as a
                // single object.
                NoteInfoAeViewModel.Command.ShowVisualLabelTooltip -> {
                    showVisualLabelTooltip()
                }

                is NoteInfoAeViewModel.Command.ShowVisualLabelDialog -> {
                    showVisualLabelDialog(command.color)
                }

                is NoteInfoAeViewModel.Command.ShowDateDialog -> {
                    showDateDialog(command.dateTimeMs)
                }

                is NoteInfoAeViewModel.Command.ShowTimeDialog -> {
                    showTimeDialog(command.dateTimeMs)
                }

                is NoteInfoAeViewModel.Command.ShowDeleteConfirmDialog -> {
                    // Delete runs only from the confirm callback; dismissing the dialog leaves the
                    // note alone.
                    getAct().showDeleteDialog(command.descriptions) {
                        viewModel.onDeleteConfirmed()
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showVisualLabelTooltip() {
        tooltipRepo.showCommonTooltip(
            binding.ivVisualLabelTooltip,
            R.string.note_visualLabel_tooltip,
            "note_visualLabel"
        )
    }

    /**
     * The current colour, possibly null, is the picker's starting value. Picking sends the new
     * colour, and clearing sends null, which empties the label through colorFlow.
     */
    private fun showVisualLabelDialog(color: Int?) {
        val listener: PickColorFragment.ColorListener =
            object : PickColorFragment.ColorListener {
                override fun onPicked(color: Int) {
                    viewModel.onVisualLabelEntered(color)
                }

                override fun onCleared() {
                    viewModel.onVisualLabelEntered(null)
                }
            }
        val dlg = PickColorFragment.newInstance(color, listener)
        // Shown on the activity's fragment manager with the tag "dlg1".
        dlg.show(requireActivity().supportFragmentManager, "dlg1")
    }

    /**
     * The calendar starts from the current timestamp, so only the year, month and day are replaced
     * and the time of day is kept. For example, a note at 14:30 moved to another day is still at
     * 14:30 on that day. The DatePicker month is zero-based like Calendar.MONTH, so it is passed
     * through unchanged.
     */
    private fun showDateDialog(dateTimeMs: Long) {
        val c = Calendar.getInstance()
        c.setTimeInMillis(dateTimeMs)
        val onDateSetListener = DatePickerDialog.OnDateSetListener { view: DatePicker?, year, month, dayOfMonth ->
            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, month)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            viewModel.onDateEntered(c.getTimeInMillis())
        }
        DatePickerDialog(
            requireContext(),
            onDateSetListener,
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Only the hour and minute are replaced. The date, seconds and milliseconds stay as they were
     * in the starting timestamp.
     */
    private fun showTimeDialog(dateTimeMs: Long) {
        val c = Calendar.getInstance()
        c.setTimeInMillis(dateTimeMs)
        TimePickerDialog(
            requireContext(),
            TimePickerDialog.OnTimeSetListener { view: TimePicker?, hourOfDay, minute ->
                c.set(Calendar.HOUR_OF_DAY, hourOfDay)
                c.set(Calendar.MINUTE, minute)
                viewModel.onTimeEntered(c.getTimeInMillis())
            },
            c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE),
            true
        ).show()
    }
}
