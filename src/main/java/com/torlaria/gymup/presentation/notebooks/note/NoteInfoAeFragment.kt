/*
 * Screen for creating a note or editing one: a note id in the arguments selects edit mode, and
 * without one a new note is created with the optional compose time. Text edits, date and time
 * picks and colour choices are pushed into NoteInfoAeViewModel, and its LiveData streams flow back
 * into the views. mCalendar and mColor hold the latest emitted time and label colour, so the
 * pickers open on current values. The action button adds or saves and then closes the activity,
 * and the options menu offers deletion only when editing. onCreate sets the mode flag, which
 * onCreateView and the menu later read, so it must run first.
 */
package com.torlaria.gymup.presentation.notebooks.note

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

import androidx.core.os.bundleOf
import com.google.android.material.button.MaterialButton

import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.TooltipManager
import com.torlaria.gymup.databinding.FragmentNoteBinding
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.presentation.base.activity.My2Activity
import com.torlaria.gymup.presentation.base.fragment.MyFragment

import java.util.Calendar

import org.koin.androidx.viewmodel.ext.android.viewModel

class NoteInfoAeFragment : MyFragment() {

    private lateinit var mBinding : FragmentNoteBinding
    /**
     * True when no note id was passed; it drives the button label, keyboard focus, the add-or-save
     * choice and whether the delete item is shown.
     */
    private var mAdding = false
    private val mInfoAeViewModel by viewModel<NoteInfoAeViewModel>()
    /**
     * Shared by the date and time pickers, so each picker changes only its own fields and keeps
     * the rest: picking a new day leaves the hour and minute as they were.
     */
    private var mCalendar: Calendar = Calendar.getInstance()
    // -1 means no visual label
    private var mColor: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both values may be absent, because newInstance stores nullable values and get returns
        // null for a missing key.
        val noteId = arguments?.get(ARGUMENT_NOTE_ID) as Long?
        val composeTime = arguments?.get(ARGUMENT_COMPOSE_TIME) as Long?
        if (noteId == null) {
            mAdding = true
            mInfoAeViewModel.createNote(composeTime)
        } else {
            mAdding = false
            try {
                // Only an exception thrown directly by loadNote during this call reaches the
                // catch.
                mInfoAeViewModel.loadNote(noteId)
            } catch (e: NoEntityException) {
                mAct.handleNoEntityException()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentNoteBinding.inflate(layoutInflater)
        setObservers()
        setListeners()

        // The same button serves both modes, and only its label differs.
        mBinding.root.findViewById<MaterialButton>(R.id.btn_action).setText(if (mAdding) R.string.action_add else R.string.action_save)
        if (mAdding) {
            mBinding.etNote.requestFocus()
            // Opens the keyboard on the empty note body at once when creating.
            mAct.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        // Without this call the menu callbacks below would not run.
        setHasOptionsMenu(true)
        return mBinding.root
    }

    private fun setObservers() {
        // Each edit is pushed to the view model by the text watchers. When the emitted value
        // already matches the field, setText is skipped, so the field is not rewritten, its cursor
        // stays put and its watcher does not fire again.
        mInfoAeViewModel.titleLiveData.observe(viewLifecycleOwner) { title ->
            if (mBinding.etTitle.text.toString() == title) return@observe
            mBinding.etTitle.setText(title)
        }
        mInfoAeViewModel.textLiveData.observe(viewLifecycleOwner) { text ->
            if (mBinding.etNote.text.toString() == text) return@observe
            mBinding.etNote.setText(text)
        }
        mInfoAeViewModel.addDateTimeLiveData.observe(viewLifecycleOwner) { addTime ->
            mCalendar.timeInMillis = addTime
            mBinding.dateTime.tvDate.text =
                if (DateUtils.isToday(mCalendar)) getString(R.string.title_today) else
                    DateUtils.getMyDate3(mAct, addTime)
            mBinding.dateTime.tvTime.text = DateUtils.getMyTime(mAct, addTime)
        }
        mInfoAeViewModel.colorLiveData.observe(viewLifecycleOwner) { color ->
            mColor = color
            // The value -1 means no label, and the text is left empty.
            mBinding.tvVisualLabel.text = if (color != -1) {
                MyLib.getColoredDot(color)
            } else ""
        }
    }

    private fun setListeners() {
        mBinding.etTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                mInfoAeViewModel.setTitle(editable.toString())
            }
        })
        mBinding.etNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int,
                                       count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                mInfoAeViewModel.setText(editable.toString())
            }
        })
        mBinding.dateTime.tvDate.setOnClickListener {
            val listener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                mCalendar.set(Calendar.YEAR, year)
                mCalendar.set(Calendar.MONTH, month)
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The whole instant is sent, so the date and time pickers share one setter.
                mInfoAeViewModel.setDateTime(mCalendar.timeInMillis)
            }
            DatePickerDialog(mAct, listener, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DATE)).show()
        }
        mBinding.dateTime.tvTime.setOnClickListener {
            val listener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                mCalendar.set(Calendar.MINUTE, minute)
                mInfoAeViewModel.setDateTime(mCalendar.timeInMillis)
            }
            TimePickerDialog(mAct, listener, mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE), true).show()
        }
        mBinding.ivVisualLabelTooltip.setOnClickListener { anchor ->
            TooltipManager.showCommonTooltip(
                mAct as My2Activity,
                anchor,
                R.string.note_visualLabel_tooltip,
                "note_visualLabel"
            )
        }
        mBinding.tvVisualLabel.setOnClickListener {
            val listener = object : PickColorFragment.ColorListener {
                override fun onPicked(color: Int) {
                    mInfoAeViewModel.setVisualLabel(color)
                }

                override fun onCleared() {
                    mInfoAeViewModel.setVisualLabel(-1)
                }
            }
            // The current colour is passed so the dialog can start from it. Clearing sends -1, the
            // same value that means no label.
            PickColorFragment.newInstance(mColor, listener).show(mAct.supportFragmentManager, "dlg1")
        }
        mBinding.root.findViewById<MaterialButton>(R.id.btn_action).setOnClickListener {
            // Only one of the two fields needs text. With both empty a toast is shown, and nothing
            // is saved and the screen stays open.
            if (mBinding.etTitle.text.toString() == "" && mBinding.etNote.text.toString() == "") {
                context?.toastLong(R.string.error_noFieldAreFilled)
                return@setOnClickListener
            }
            if (mAdding) {
                mInfoAeViewModel.add()
            } else {
                mInfoAeViewModel.save()
            }
            // The activity closes right after add or save is requested.
            mAct.finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.fragment_note, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Runs after mAdding is set in onCreate, so a note being created never offers deletion.
        menu.findItem(R.id.menu_delete).isVisible = !mAdding
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_delete -> {
                // The block handed to showDeleteDialog deletes the note and then closes the
                // activity.
                mAct.showDeleteDialog {
                    mInfoAeViewModel.delete()
                    mAct.finish()
                }
                return true
            }
        }
        // Menu items not handled here go to the default handling.
        return super.onOptionsItemSelected(menuItem)
    }

    companion object {
        private const val ARGUMENT_NOTE_ID = "noteId"
        private const val ARGUMENT_COMPOSE_TIME = "composeTime"

        @JvmStatic
        fun newInstance(noteId: Long?, composeTime: Long?) = NoteInfoAeFragment().apply {
            arguments = bundleOf(
                ARGUMENT_NOTE_ID to noteId,
                ARGUMENT_COMPOSE_TIME to composeTime
            )
        }
    }
}
