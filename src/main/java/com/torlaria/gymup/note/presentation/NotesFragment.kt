/*
 * Shows the saved notes in a list where the user can open or add a note, reorder notes by
 * dragging, and select several notes to delete them. updateTableSection is the single reload path:
 * it fetches notes through GetNotesUseCase, diffs them against the adapter's current items, and
 * then refreshes the empty-list hint and any selection. The note-change flow only raises the
 * notesChanged flag, and the reload waits for the next onResume. Drag order is written back only
 * on pause or before an action-mode menu action, and only if a drag has started since the last
 * save.
 */
package com.torlaria.gymup.note.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentNotesBinding
import com.torlaria.gymup.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.note.domain.usecase.GetNotesUseCase
import com.torlaria.gymup.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.note.domain.usecase.SaveNoteUseCase
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Notepad fragment
 */
class NotesFragment : MyFragment() {

    private lateinit var binding: FragmentNotesBinding
    private lateinit var adapter: NotesAdapter
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Set when a drag starts, not when an item actually moves, so starting a drag and dropping it
     * in place still triggers a full save.
     */
    private var isItemsOrderChanged = false
    /**
     * Raised by the change flow and cleared at the start of updateTableSection.
     */
    private var notesChanged = false

    override fun getFabImageResource() = R.drawable.ic_add_white_24dp

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNotesBinding.inflate(layoutInflater)

        initTableSection()
        updateTableSection()

        // The collection runs in the fragment's lifecycleScope, and each call to onCreateView
        // starts a new collection.
        val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
        listenNoteChangeUseCase.execute()
            .onEach { notesChanged = true }.launchIn(lifecycleScope)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (notesChanged)
            // The reload waits 250 ms after resume instead of running at once.
            lifecycleScope.launchWithDelay(250L) { updateTableSection() }
    }

    override fun onPause() {
        super.onPause()
        savePositionsIfNecessary()
    }

    override fun onFabClicked() {
        // The same action opens an existing note at onItemClick with its id as the first argument,
        // so -1 is passed here in place of an id.
        findNavController().navigateSafe(
            NotesFragmentDirections.actionNotesFragmentToNoteInfoAeFragment(-1L, -1L)
        )
    }

    /**
     * Стоит ли сохранить позиции после сортировки перененсом
     */
    private fun savePositionsIfNecessary() {
        if (!isItemsOrderChanged) return

        TooltipManager.fixDrag()
        isItemsOrderChanged = false

        val saveNoteUseCase: SaveNoteUseCase by inject()
        // Numbers count down from the item count, so the top item gets the highest value: with 3
        // notes, they get 3, 2 and 1. Every note is saved, even if it did not move.
        var orderNum = adapter.itemCount
        for (note in adapter.items) {
            note.orderNum = orderNum
            saveNoteUseCase.execute(note)
            orderNum--
        }
    }

    private fun updateActionMode() {
        act.actionMode?.title = adapter.selectedItemCount.toString()
        // An empty selection ends action mode, so deselecting the last item closes the bar.
        if (adapter.selectedItemCount == 0)
            act.finishActionMode()
    }

    private fun initTableSection() {
        adapter = NotesAdapter().apply {
            setActionListener(object : NoteHolder.ActionListener {
                override fun onItemClick(position: Int) {
                    // While action mode is active, a tap toggles selection instead of opening the
                    // note.
                    if (act.actionMode == null) {
                        val itemId = adapter.getItem(position).id
                        findNavController().navigateSafe(
                            NotesFragmentDirections.actionNotesFragmentToNoteInfoAeFragment(itemId, -1L)
                        )
                    } else {
                        adapter.toggleSelection(position)
                        updateActionMode()
                    }
                }

                override fun onItemLongClick(position: Int) {
                    createActionModeIfNecessary()
                    adapter.toggleSelection(position)
                    updateActionMode()
                }

                override fun onItemDrag(viewHolder: NoteHolder) {
                    // Dragging is ignored during selection, so positions cannot change under the
                    // selected indices.
                    if (act.actionMode == null) {
                        itemTouchHelper?.startDrag(viewHolder)
                        isItemsOrderChanged = true
                    }
                }
            })
        }
        binding.rvItems.layoutManager = LinearLayoutManager(act)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        itemTouchHelper = ItemTouchHelper(SimpleItemTouchHelperCallback(adapter))
        itemTouchHelper?.attachToRecyclerView(binding.rvItems)

        binding.incHint.llHintRoot.setOnClickListener {
            act.showHintDialog(getString(R.string.note_screenInfo_hint))
        }
    }

    private fun createActionModeIfNecessary() {
        if (act.actionMode != null) return

        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab, menu)
                return true
            }

            // Returning false reports that the menu needs no update.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Any pending reorder is saved first, so leaving action mode through a menu item
                // does not lose it.
                savePositionsIfNecessary()

                return when (item.itemId) {
                    R.id.menu_delete -> {
                        act.showDeleteDialog {
                            val deleteNoteUseCase: DeleteNoteUseCase by inject()
                            val selectedItems = adapter.selectedItems
                            // Ids are read from the adapter before the list is reloaded, while the
                            // selected positions still match the displayed notes.
                            for (idx in selectedItems.indices.reversed()) {
                                val itemId = adapter.getItem(selectedItems[idx]).id
                                deleteNoteUseCase.execute(itemId)
                            }
                            // Selections are cleared without notifying the adapter because
                            // updateTableSection redraws the list through the diff. If
                            // onDestroyActionMode runs, it then finds nothing selected.
                            adapter.clearSelectionsWithoutNotifying()
                            act.finishActionMode()

                            updateTableSection()
                        }
                        true
                    }

                    else -> false
                }
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                act.actionMode = null
                // This covers closing the mode by other means, such as the back button, where a
                // selection still remains.
                if (adapter.selectedItemCount > 0)
                    adapter.clearSelections()
            }
        })
    }

    private fun updateTableSection() {
        notesChanged = false

        updateListSmart()

        // Hint
        binding.incHint.llHintRoot.visibility =
            if (adapter.realItemCount == 0) View.VISIBLE else View.GONE

        // After a reload, the old selected positions may point to different notes, so the
        // selection is dropped. updateActionMode then sees a count of 0 and closes the mode.
        if (adapter.selectedItemCount > 0) {
            adapter.clearSelectionsWithoutNotifying()
            updateActionMode()
        }
    }

    // SCREEN DATA RELATED FUNCTIONS
    private fun updateListSmart() {
        val getNotesUseCase: GetNotesUseCase by inject()
        val newNotes = getNotesUseCase.execute()
        // The diff must be calculated before the adapter's items are replaced, because it compares
        // the old list with the new one.
        val diffResult = DiffUtil.calculateDiff(
            NoteDiffUtilCallback(adapter.items, newNotes)
        )
        // The new list is stored before the updates are dispatched, so rebinding during the
        // dispatch reads the new notes.
        adapter.setItemsNoNotify(newNotes)
        MyLib.smartDispatchUpdatesTo(binding.rvItems, diffResult, adapter)
    }
}
