/*
 * Shows the user's notes as a list that can be reordered by dragging and that has a selection mode
 * for editing or deleting notes. requestDataAndUpdateAll loads notes into mNotes and submits that
 * list to the adapter. The adapter's click, long-click, drag and move callbacks then update mNotes
 * and the action mode. mNotes is the single source for the screen, the selection count and the
 * saved order. A pending reorder is written back on pause or before any action-mode menu item
 * runs.
 */
package com.torlaria.gymup.note.presentation.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.note.domain.usecase.GetNotesUseCase
import com.torlaria.gymup.note.domain.usecase.SaveNoteUseCase
import org.koin.android.ext.android.inject

class NotesFragment : MyFragment(), FloatingActionButtonController, UserChangeController {
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private val tooltipRepo: TooltipRepo by inject()
    private val saveNoteUseCase: SaveNoteUseCase by inject()
    private val deleteNoteUseCase: DeleteNoteUseCase by inject()
    private val notesUseCase: GetNotesUseCase by inject()

    private lateinit var adapter: NotesAdapter
    /**
     * Set when a drag starts or an item moves, and cleared once positions are saved, so onPause
     * skips the writes when nothing was reordered.
     */
    private var itemsOrderChanged = false
    private var itemTouchHelper: ItemTouchHelper? = null
    private lateinit var binding: FragmentCommonListWithHintBinding
    /**
     * Holds the notes in displayed order. Moves change it in place, while selection changes
     * replace it with a new list.
     */
    private var mNotes: MutableList<NoteItem> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)
        initTableSection()
        requestDataAndUpdateAll()

        return binding.root
    }

    override fun onFabClicked() {
        // Both ids are Long.MIN_VALUE here, while the edit paths pass a real note id as the first
        // argument.
        val action = NotesFragmentDirections.actionNotesFragmentToNoteInfoAeFragment(
            Long.MIN_VALUE,
            Long.MIN_VALUE
        )
        findNavController().navigateSafe(action)
    }

    override fun getFabImageResource(): Int {
        return R.drawable.ic_add_white_24dp
    }

    override fun onPause() {
        super.onPause()

        savePositionsIfNecessary()
    }

    private fun savePositionsIfNecessary() {
        if (!itemsOrderChanged) return

        tooltipRepo.fixDrag()

        // The flag is cleared before the writes, so a later pause or menu click does not repeat
        // them.
        itemsOrderChanged = false
        // update in backward order
        var orderNum: Int = adapter.itemCount
        for (noteItem in mNotes) {
            noteItem.note.orderNum = orderNum
            saveNoteUseCase.execute(noteItem.note)
            orderNum--
        }
    }

    private fun initTableSection() {
        adapter = NotesAdapter(false)
        adapter.actionListener = object : NotesAdapter.ActionListener {
            override fun onItemClick(noteItem: NoteItem) {
                // While the action mode is active, a tap toggles selection instead of opening the
                // note.
                if (act.actionMode == null) {
                    val action = NotesFragmentDirections.actionNotesFragmentToNoteInfoAeFragment(
                        noteItem.note.id,
                        Long.MIN_VALUE
                    )
                    findNavController().navigateSafe(action)
                } else {
                    toggleSelection(noteItem.note.id)
                    updateActionMode()
                }
            }

            override fun onItemLongClick(noteItem: NoteItem) {
                // A long click starts selection mode if it is not already on, then selects or
                // deselects the pressed note.
                createActionModeIfNecessary()
                toggleSelection(noteItem.note.id)
                updateActionMode()
            }

            override fun onItemDrag(viewHolder: NoteHolder) {
                // Dragging is blocked in selection mode. The flag is set as soon as a drag starts,
                // even if the item ends where it began.
                if (act.actionMode == null) {
                    itemTouchHelper?.startDrag(viewHolder)
                    itemsOrderChanged = true
                }
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                itemsOrderChanged = true
                // Mirrors the adapter's move so the saved order matches the screen. For example,
                // moving from 0 to 2 turns [A, B, C] into [B, C, A].
                val item = mNotes.removeAt(fromPosition)
                mNotes.add(toPosition, item)
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        val touchCallback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(touchCallback)
        // The touch callback is built around the adapter, which reports moves back through
        // onItemMoved.
        itemTouchHelper!!.attachToRecyclerView(binding.rvItems)

        // region hint
        binding.inHint.llHintRoot.setOnSafeClickListener {
            act.showHintDialog(getString(R.string.note_screenInfo_hint))
        }
        // endregion
    }

    private fun updateActionMode() {
        // The count is read from mNotes, so it must be called after toggleSelection or a reload
        // has replaced the list.
        val selectedItemsCount = mNotes.count { it.selected }

        if (selectedItemsCount == 0) {
            // Finishing the mode runs onDestroyActionMode, which clears any remaining selection
            // flags.
            act.finishActionMode()
        } else {
            act.actionMode?.let {
                it.title = selectedItemsCount.toString()
                // Edit is shown only when exactly one note is selected.
                it.menu.findItem(R.id.menu_edit).isVisible = selectedItemsCount == 1
            }
        }
    }

    private fun createActionModeIfNecessary() {
        if (act.actionMode != null) return

        // The returned mode is stored on the activity, and the click, drag and selection checks
        // test it for null.
        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            // called, if item of CAB is clicked
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Saves any pending reorder first, because a delete reloads notes from storage and
                // would otherwise lose the unsaved order.
                savePositionsIfNecessary()
                when (item.itemId) {
                    R.id.menu_edit -> {
                        val selectedNotes = mNotes.filter { it.selected }
                        // Returns false, leaving the menu click unhandled, unless exactly one note
                        // is selected.
                        if (selectedNotes.size != 1) return false

                        val action = NotesFragmentDirections
                            .actionNotesFragmentToNoteInfoAeFragment(
                                selectedNotes.first().note.id,
                                Long.MIN_VALUE
                            )
                        findNavController().navigateSafe(action)
                    }
                    R.id.menu_delete -> {
                        val selectedNotes = mNotes.filter { it.selected }

                        val notesTitle = selectedNotes.map {
                            // Uses the note's title as the label, or else the first 30 characters
                            // of its text. The label is null when both are null.
                            it.note.title ?: it.note.text?.take(30)
                        }
                        // Notes are deleted only after the dialog is confirmed. The list is then
                        // reloaded, which also updates or ends the action mode.
                        act.showDeleteDialog(
                            titles = notesTitle,
                            onDeleteSubmitted = {
                                selectedNotes.forEach { noteItem ->
                                    deleteNoteUseCase.execute(noteItem.note.id)
                                }
                                requestDataAndUpdateAll()
                            }
                        )
                    }
                    else -> return false
                }
                return true
            }

            // called when the user exits the CAB
            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing the reference lets taps open notes again and lets drags start again.
                act.actionMode = null
                clearSelection()
            }
        })
    }

    private fun toggleSelection(noteId: Long) {
        // Builds a new list with a copied item instead of mutating the existing one, so the
        // adapter receives a different list and item object.
        mNotes = mNotes.map {
            if (it.note.id == noteId) {
                it.copy(selected = !it.selected)
            } else {
                it
            }
        }.toMutableList()
        adapter.submitList(mNotes)
    }

    private fun clearSelection() {
        mNotes = mNotes.map {
            // Only selected items are copied. Unselected ones are kept as they are.
            if (it.selected) it.copy(selected = false) else it
        }.toMutableList()
        adapter.submitList(mNotes)
    }

    fun requestDataAndUpdateAll() {
        // Rebuilds every item from the use case result, replacing any unsaved in-memory order and
        // earlier selection state.
        mNotes = notesUseCase.execute().map { NoteItem(it) }.toMutableList()
        adapter.submitList(mNotes)

        TransitionManager.beginDelayedTransition(binding.root, Fade())
        // The hint is shown only when there are no notes, with a fade transition.
        binding.inHint.llHintRoot.visibility = if (mNotes.isNotEmpty()) View.GONE else View.VISIBLE

        // After a reload, a zero selection count finishes any open action mode.
        updateActionMode()
    }

}
