/*
 * Lets the user create a new note or edit an existing one. The note id from the navigation
 * arguments picks the mode: -1 asks the view model to create a note stamped with the compose time,
 * and any other id loads that note. The view model's LiveData fills the title, text, date/time and
 * colour label, while text watchers, the date and time pickers and the colour dialog send edits
 * back to it. The shared calendar holds the current timestamp, so each picker opens at it and
 * writes a merged value. The action button adds or saves and then pops the back stack, and the
 * options menu offers delete only when editing.
 */
package com.torlaria.gymup.note.presentation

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
import android.view.WindowManager
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.PickColorFragment
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.FragmentNoteBinding
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Adds or edits a note
 */
class NoteInfoAeFragment : MyFragment() {

    private lateinit var binding: FragmentNoteBinding
    private val args: NoteInfoAeFragmentArgs by navArgs()
    internal val infoAeViewModel: NoteInfoAeViewModel by viewModel()

    /**
     * Set in onCreate, before onCreateView reads it for the button label and keyboard focus.
     * onPrepareOptionsMenu reads it later to hide delete.
     */
    private var adding = false
    // -1 means no visual label
    private var color = -1
    /**
     * The addDateTime observer keeps this in sync. Each picker changes only its own fields, so
     * picking a new date keeps the hour and minute already set, and picking a time keeps the date.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is the sentinel for add mode.
        if (args.noteId == -1L) {
            adding = true
            infoAeViewModel.createNote(args.composeTime)
        } else {
            adding = false
            infoAeViewModel.loadNote(args.noteId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNoteBinding.inflate(layoutInflater)
        setObservers()
        setListeners()

        binding.btnAction.setText(if (adding) R.string.action_add else R.string.action_save)

        if (adding) {
            binding.etNote.requestFocus()
            // Opens the soft keyboard only in add mode, so a new note can be typed into at once.
            getAct().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        setHasOptionsMenu(true)
        return binding.root
    }

    private fun setObservers() {
        infoAeViewModel.navigateToBackLiveData.observe(viewLifecycleOwner) {
            findNavController().popBackStack()
        }

        // The equality guard stops a feedback loop: setText would fire the title watcher, which
        // calls setTitle, which may emit again. Skipping identical values also keeps the user's
        // cursor position while they type.
        infoAeViewModel.titleLiveData.observe(viewLifecycleOwner) { title: String ->
            if (binding.etTitle.text.toString() == title) return@observe

            binding.etTitle.setText(title)
        }
        infoAeViewModel.textLiveData.observe(viewLifecycleOwner) { text: String ->
            if (binding.etNote.text.toString() == text) return@observe

            binding.etNote.setText(text)
        }
        // Shows the "today" label when the timestamp falls on the current day, otherwise a
        // formatted date. The time is always shown.
        infoAeViewModel.addDateTimeLiveData.observe(viewLifecycleOwner) { addDateTime: Long ->
            calendar.timeInMillis = addDateTime

            val dateStr = if (DateUtils.isToday(calendar)) getString(R.string.title_today)
            else DateUtils.getMyDate3(getAct(), addDateTime)

            binding.dateTime.tvDate.text = dateStr
            binding.dateTime.tvTime.text = DateUtils.getMyTime(getAct(), addDateTime)
        }
        // The colour is cached so the picker dialog opens on the current selection. -1 leaves the
        // label text empty.
        infoAeViewModel.colorLiveData.observe(viewLifecycleOwner) { color ->
            this.color = color
            binding.tvVisualLabel.text =
                if (color != -1) MyLib.getColoredDot(color) else ""
        }
    }

    private fun setListeners() {
        // Every finished edit is pushed to the view model, so it always holds the latest title.
        binding.etTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                infoAeViewModel.setTitle(editable.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
            }
        })

        // Mirrors the title watcher for the note body.
        binding.etNote.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                infoAeViewModel.setText(editable.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
            }
        })

        binding.dateTime.tvDate.setOnClickListener {
            DatePickerDialog(
                getAct(), { _, year, monthOfYear, dayOfMonth ->
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = monthOfYear
                    calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    infoAeViewModel.setDateTime(calendar.timeInMillis)
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        binding.dateTime.tvTime.setOnClickListener {
            // The final true argument selects 24-hour format.
            TimePickerDialog(
                getAct(), { _, hourOfDay, minute ->
                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minute
                    infoAeViewModel.setDateTime(calendar.timeInMillis)
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                true
            ).show()
        }
        binding.ivVisualLabelTooltip.setOnClickListener { view: View ->
            TooltipManager.showCommonTooltip(
                getAct(), view, R.string.note_visualLabel_tooltip,
                "note_visualLabel"
            )
        }
        // Picking a colour stores it, and clearing stores the -1 "no label" value.
        binding.tvVisualLabel.setOnClickListener {
            PickColorFragment.newInstance(
                color, object : PickColorFragment.ColorListener {
                    override fun onPicked(color: Int) {
                        infoAeViewModel.setVisualLabel(color)
                    }

                    override fun onCleared() {
                        infoAeViewModel.setVisualLabel(-1)
                    }
                }).show(getAct().supportFragmentManager, "dlg1")
        }

        binding.btnAction.setOnClickListener {
            // A save is rejected only when both fields are exactly empty, so whitespace-only input
            // passes.
            if (binding.etTitle.text.toString() == "" && binding.etNote.text.toString() == "") {
                context?.toastLong(R.string.error_noFieldAreFilled)
                return@setOnClickListener
            }

            // Pops right after add or save rather than waiting for navigateToBackLiveData.
            if (adding) infoAeViewModel.add() else infoAeViewModel.save()
            findNavController().popBackStack()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_note, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Delete is hidden while adding and shown only when editing an existing note.
        menu.findItem(R.id.menu_delete).isVisible = !adding
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_delete -> {
                // The delete and the navigation run only inside the confirmation callback, so
                // dismissing the dialog changes nothing.
                getAct().showDeleteDialog {
                    infoAeViewModel.delete()
                    findNavController().popBackStack()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
