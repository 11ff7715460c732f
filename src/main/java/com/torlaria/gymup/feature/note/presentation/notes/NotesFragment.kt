/*
 * Shows the user's notes as a list that can be reordered by dragging, opened by tapping, and
 * multi-selected by long press for delete or edit through an action mode. Notes come from
 * GetNotesUseCase, are wrapped as NoteItem in the items list, and are handed to the adapter.
 * Selection changes replace items with copies, while drag moves reorder items in place and set a
 * flag. The new order is saved through SaveNoteUseCase on pause or before any action-mode command
 * runs.
 */
package com.torlaria.gymup.feature.note.presentation.notes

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesUseCase
import com.torlaria.gymup.feature.note.domain.usecase.SaveNoteUseCase
import org.koin.android.ext.android.inject

class NotesFragment :
    MyFragment(),
    FloatingActionButtonController,
    UserChangeController {

    /**
     * Working list submitted to the adapter. onItemMoved edits it by position, so its order must
     * match the adapter rows.
     */
    private var items: MutableList<NoteItem> = mutableListOf()
    private lateinit var binding: FragmentCommonListWithHintBinding
    private lateinit var adapter: NotesAdapter
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Set when a drag starts or an item moves. Cleared only inside savePositionsIfNecessary once
     * the order is written.
     */
    private var itemsOrderChanged: Boolean = false
    private val tooltipManager: TooltipManager by inject()
    private val saveNoteUseCase: SaveNoteUseCase by inject()
    private val deleteNoteUseCase: DeleteNoteUseCase by inject()
    private val notesUseCase: GetNotesUseCase by inject()

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initTableSection must run before requestDataAndUpdateAll, which calls submitList on the
        // lateinit adapter.
        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)

        initTableSection()

        requestDataAndUpdateAll()

        return binding.root
    }

    override fun onPause() {
        super.onPause()

        // Persists any drag reordering before the screen is left.
        savePositionsIfNecessary()
    }

    private fun toggleSelection(noteId: Long) {
        // Builds a new list with a copied item instead of changing the NoteItem in place, so the
        // list the adapter already holds stays untouched. An id that matches nothing yields an
        // equal list.
        items = items.map {
            if (it.note.id == noteId) {
                it.copy(selected = !it.selected)
            } else {
                it
            }
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun clearSelection() {
        items = items.map {
            if (it.selected) {
                it.copy(selected = false)
            } else {
                it
            }
        }.toMutableList()
        adapter.submitList(items)
    }

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    override fun onFabClicked() {
        findNavController().navigateSafe(
            NotesFragmentDirections.actionNotesFragmentToNoteInfoAeFragment(
                noteId = Long.MIN_VALUE,
                composeTime = Long.MIN_VALUE
            )
        )
    }

    private fun savePositionsIfNecessary() {
        if (itemsOrderChanged) {
            tooltipManager.fixDrag()
            itemsOrderChanged = false

            // Top item gets the highest order number
            var index = adapter.itemCount.toLong()
            // Each note's orderNum is overwritten and saved one by one. With 3 rows in the
            // adapter, the notes get 3, 2 and 1 in list order.
            items.forEach { item ->
                item.note.orderNum = index--
                saveNoteUseCase.execute(item.note)
            }
        }
    }

    private fun updateActionMode() {
        val selectedItems = items.filter { it.selected }

        val selectedItemsNumber = selectedItems.size
        // With no selection the action mode ends. Otherwise the title shows the count (e.g. "3"),
        // and Edit is visible only when exactly one note is selected.
        if (selectedItemsNumber == 0) {
            uiHelper.finishActionMode()
        } else {
            uiHelper.actionMode?.let {
                it.title = selectedItemsNumber.toString()
                it.menu.findItem(R.id.menu_edit).isVisible = selectedItemsNumber == 1
            }
        }
    }

    private fun initTableSection() {
        adapter =
            NotesAdapter(
                hideDragHandles = false
            )
        adapter.actionListener = object : NotesAdapter.ActionListener {
            override fun onItemClick(noteItem: NoteItem) {
                // Outside action mode a tap opens the note. During action mode it only toggles
                // that note's selection.
                if (uiHelper.actionMode == null) {
                    findNavController().navigateSafe(
                        NotesFragmentDirections.actionNotesFragmentToNoteInfoAeFragment(
                            noteId = noteItem.note.id,
                            composeTime = Long.MIN_VALUE
                        )
                    )
                } else {
                    toggleSelection(noteItem.note.id)
                    updateActionMode()
                }
            }

            override fun onItemLongClick(noteItem: NoteItem) {
                // Long press toggles selection, so long-pressing the only selected note deselects
                // it, and updateActionMode then finishes the action mode.
                createActionModeIfNecessary()
                toggleSelection(noteItem.note.id)
                updateActionMode()
            }

            override fun onItemDrag(viewHolder: NoteHolder) {
                // Dragging is ignored during action mode. The flag is set as soon as the drag
                // starts, so positions are saved even if the item is dropped where it began.
                if (uiHelper.actionMode == null) {
                    itemTouchHelper?.startDrag(viewHolder)
                    itemsOrderChanged = true
                }
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                itemsOrderChanged = true

                // Remove-then-insert mirrors the adapter move: moving 0 to 2 turns [A, B, C] into
                // [B, C, A].
                val fromItem = items.removeAt(fromPosition)
                items.add(toPosition, fromItem)
            }
        }

        with(binding) {
            rvItems.layoutManager = LinearLayoutManager(context)
            rvItems.adapter = adapter
            rvItems.pushWaveEffectOutside()

            val touchCallback = SimpleItemTouchHelperCallback(adapter)

            // Kept in a field so onItemDrag can start a drag from a handle.
            itemTouchHelper = ItemTouchHelper(touchCallback).apply {
                attachToRecyclerView(rvItems)
            }

            inHint.llHintRoot.setOnSafeClickListener {
                uiHelper.showHintDialog(R.string.note_screenInfo_hint)
            }
        }
    }

    private fun createActionModeIfNecessary() {
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Saves a pending reorder before acting, because delete reloads items from the use
                // case and edit navigates away; without this the dragged order would be lost.
                savePositionsIfNecessary()
                when (item.itemId) {
                    R.id.menu_delete -> {
                        val itemsToDelete = items.filter { it.selected }
                        uiHelper.showDeleteDialog(
                            itemsToDelete.map { it.note.title ?: it.note.text?.take(30) }
                        ) {
                            // Runs in the callback given to the delete dialog, then reloads so
                            // both the list and the empty hint reflect the deletion.
                            itemsToDelete.forEach { noteItem ->
                                deleteNoteUseCase.execute(noteItem.note.id)
                            }
                            requestDataAndUpdateAll()
                        }
                        return true
                    }
                    R.id.menu_edit -> {
                        val selectedItems = items.filter { it.selected }
                        // Checks the count again, because the menu item could be triggered with a
                        // selection other than one; in that case it returns false.
                        if (selectedItems.size == 1) {
                            findNavController().navigateSafe(
                                NotesFragmentDirections.actionNotesFragmentToNoteInfoAeFragment(
                                    noteId = selectedItems.first().note.id,
                                    composeTime = Long.MIN_VALUE
                                )
                            )
                        } else {
                            return false
                        }
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing the reference lets taps navigate and drags start again. clearSelection
                // then unmarks every note.
                uiHelper.actionMode = null
                clearSelection()
            }
        })
    }

    private fun requestDataAndUpdateAll() {
        // Fresh NoteItems replace the old ones, so every selection is dropped; the
        // updateActionMode call below then sees zero selected notes and ends any action mode.
        items = notesUseCase.execute()
            .map { note ->
                NoteItem(note = note)
            }.toMutableList()

        adapter.submitList(items)

        // Fades the hint in or out. The hint is visible only when there are no notes.
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.inHint.llHintRoot.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        updateActionMode()
    }
}
