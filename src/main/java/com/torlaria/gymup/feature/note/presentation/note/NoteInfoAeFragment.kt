/*
 * Screen for adding or editing a note, where edits flow into NoteInfoAeViewModel and the view
 * model's state flows are drawn back onto the views. The view model is built from the navigation
 * arguments, each passed through positiveOrNull. One-shot commands from commandFlow open date,
 * time and colour pickers, the delete confirmation, a snackbar or back navigation. Picker results
 * are handed back to the view model. Delete-item visibility is cached in a field so the menu can
 * read it synchronously.
 */
package com.torlaria.gymup.feature.note.presentation.note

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
import androidx.core.widget.addTextChangedListener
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
import com.torlaria.gymup.appcore.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.appcore.utils.textOrNull
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate3OrToday
import com.torlaria.gymup.core.toHumanTime
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentNoteBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.note.presentation.note.NoteInfoAeViewModel.Command
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar

class NoteInfoAeFragment : MyFragment(),
    MainActionButtonController,
    UserChangeController,
    MenuProvider {
    /**
     * Starts as null and gets a value only once mainButtonTextFlow emits.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override fun onMainActionButtonClicked() = viewModel.onActionButtonClicked()
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    private lateinit var binding: FragmentNoteBinding
    private val args: NoteInfoAeFragmentArgs by navArgs()
    /**
     * The parametersOf lambda runs on first access of viewModel, which happens in onCreateView
     * once the navigation arguments are readable.
     */
    private val viewModel: NoteInfoAeViewModel by viewModel {
        parametersOf(
            args.noteId.positiveOrNull(),
            args.composeTime.positiveOrNull()
        )
    }
    private val tooltipManager: TooltipManager by inject()
    /**
     * Read by onPrepareMenu and written only by showDeleteItemInOptionsMenuFlow, so delete stays
     * hidden until the view model emits true.
     */
    private var showDeleteItemInOptionsMenu = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must be assigned first, because both helpers below dereference it
        // immediately.
        binding = FragmentNoteBinding.inflate(layoutInflater)
        setViewListeners()
        setViewModelObservers()
        // With RESUMED and viewLifecycleOwner, the menu items exist only while this view is
        // resumed and are removed when the view is destroyed.
        requireActivity().addMenuProvider(
            this, viewLifecycleOwner, Lifecycle.State.RESUMED
        )
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) =
        menuInflater.inflate(R.menu.fragment_note, menu)

    override fun onPrepareMenu(menu: Menu) {
        // This is re-evaluated after each showDeleteItemInOptionsMenuFlow emission, because that
        // observer calls updateOptionsMenu.
        menu.findItem(R.id.menu_delete).isVisible = showDeleteItemInOptionsMenu
    }

    /**
     * Returning false for other ids leaves those items to other menu handlers. True means the
     * click was consumed here.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> viewModel.onOptionsMenuAddOrSaveClicked()
            R.id.menu_delete -> viewModel.onOptionsMenuDeleteClicked()
            else -> return false
        }
        return true
    }


    private fun setViewListeners() {
        // Every edit is reported. The matching titleFlow and textFlow observers skip setText when
        // the text is unchanged, which avoids echo loops and cursor jumps.
        binding.etTitle.addTextChangedListener(
            afterTextChanged = { editable -> viewModel.onTitleEntered(editable.toString()) })
        binding.etNote.addTextChangedListener(
            afterTextChanged = { editable -> viewModel.onTextEntered(editable.toString()) })
        binding.dateTime.tvDate.setOnSafeClickListener { viewModel.onDateClicked() }
        binding.dateTime.tvTime.setOnSafeClickListener { viewModel.onTimeClicked() }
        binding.ivVisualLabelTooltip.setOnSafeClickListener { viewModel.onVisualLabelHelpClicked() }
        binding.tvVisualLabel.setOnSafeClickListener { viewModel.onVisualLabelClicked() }
    }

    private fun setViewModelObservers() {
        with(viewModel) {
            // Only update the fields when the text differs, so typing isn't interrupted
            titleFlow.onEach {
                if (it != binding.etTitle.textOrNull()) binding.etTitle.setText(it)
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            textFlow.onEach {
                // Link tapping is switched on only after non-empty text is set from the flow, not
                // while the user types.
                if (it != binding.etNote.textOrNull()) {
                    binding.etNote.setText(it)
                    if (!it.isNullOrEmpty()) binding.etNote.allowLinkOpeningOnTap()
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            // A null timestamp blanks both the date and time fields. Otherwise the same
            // millisecond value feeds both formatters.
            dateTimeMsFlow.onEach {
                if (it == null) {
                    binding.dateTime.tvDate.text = null
                    binding.dateTime.tvTime.text = null
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = it
                    binding.dateTime.tvDate.text = calendar.timeInMillis.toHumanDate3OrToday(requireContext())
                    binding.dateTime.tvTime.text = it.toHumanTime(requireContext())
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            colorFlow.onEach {
                // A null colour gives an empty string, so a cleared label removes the dot instead
                // of keeping the old one.
                val coloredDot = if (it == null) "" else MyLib.getColoredDot(it)
                binding.tvVisualLabel.text = coloredDot
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            mainButtonTextFlow.onEach {
                // The flow emits a string resource id, which is resolved here into the button
                // label.
                mainActionButtonState.value = ActionButtonState(getString(it))
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            showDeleteItemInOptionsMenuFlow.onEach {
                showDeleteItemInOptionsMenu = it
                // The label is qualified because inside with(viewModel) a bare call could bind to
                // the view model's scope.
                this@NoteInfoAeFragment.updateOptionsMenu()
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            commandFlow.onEach {
                when (it) {
                    is Command.ShowDateDialog -> showDateDialog(it.dateTimeMs)
                    is Command.ShowTimeDialog -> showTimeDialog(it.dateTimeMs)
                    is Command.ShowVisualLabelDialog -> showVisualLabelDialog(it.color)
                    is Command.ShowVisualLabelTooltip -> showVisualLabelTooltip()
                    is Command.ShowDeleteConfirmDialog -> {
                        // Deletion reaches the view model only through the dialog's confirm
                        // callback.
                        uiHelper.showDeleteDialog(it.descriptions) { viewModel.onDeleteConfirmed() }
                    }
                    // NavigateBack is matched by equality rather than is, because it is used as a
                    // single object.
                    Command.NavigateBack -> findNavController().popBackStack()
                    is Command.ShowSnackbar -> uiHelper.showCommonSnackbar(getString(it.resId))
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    private fun showVisualLabelTooltip() {
        // The tooltip is anchored to the help icon that triggered it.
        tooltipManager.showCommonTooltip(
            binding.ivVisualLabelTooltip,
            R.string.note_visualLabel_tooltip,
            "note_visualLabel"
        )
    }

    private fun showVisualLabelDialog(color: Int?) {
        // Clearing the colour is sent as null, the same value colorFlow uses for "no label".
        val colorListener = object : PickColorFragment.ColorListener {
            override fun onPicked(color: Int) = viewModel.onVisualLabelEntered(color)
            override fun onCleared() = viewModel.onVisualLabelEntered(null)
        }
        // The dialog is shown on the activity's fragment manager under the tag "dlg1". The current
        // colour, possibly null, is its starting value.
        PickColorFragment.newInstance(color, colorListener)
            .show(requireActivity().supportFragmentManager, "dlg1")
    }

    private fun showDateDialog(dateTimeMs: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateTimeMs
        // The listener changes the captured calendar, so only the date fields change. For example,
        // a note at 18:30 moved to another day stays at 18:30. Both DatePicker and Calendar.MONTH
        // count months from zero, so no offset is needed.
        val onDateSetListener = DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
            calendar.set(Calendar.YEAR, selectedYear)
            calendar.set(Calendar.MONTH, selectedMonth)
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay)
            viewModel.onDateEntered(calendar.timeInMillis)
        }
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(requireContext(), onDateSetListener, year, month, day).show()
    }

    private fun showTimeDialog(dateTimeMs: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateTimeMs
        // Only the hour and minute are replaced, so the date and any seconds and milliseconds from
        // dateTimeMs carry through. For example, 09:15:42 set to 10:05 becomes 10:05:42.
        val listener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            viewModel.onTimeEntered(calendar.timeInMillis)
        }
        // The last argument, true, selects the 24-hour picker. The initial hour and minute come
        // from the note's current timestamp.
        TimePickerDialog(
            requireContext(), listener,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        ).show()
    }
}
