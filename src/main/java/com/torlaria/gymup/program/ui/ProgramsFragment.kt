/*
 * Shows the user's training programs in a list and lets them open, pick, add, import, edit and
 * delete them. A repository change flow only raises programsChanged, and onResume then reloads the
 * list after 250 ms. updateTableSection rebuilds the rows with a DiffUtil pass and drops any
 * selection. In selection mode a tap returns the program id as a fragment result and pops back;
 * otherwise a tap opens the program, and a long press starts a contextual action mode stored on
 * the activity. New programs come from a bottom sheet (handbook, manual creation, or import by
 * code) and are stamped with args.addingTime when it is positive, else the current time.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentProgramsBinding
import com.torlaria.gymup.program.model.ImportFromServerListener
import com.torlaria.gymup.program.model.Program
import com.torlaria.gymup.program.model.ProgramUserUi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProgramsFragment : MyFragment() {
    private var _b: FragmentProgramsBinding? = null
    /**
     * Throws if read while _b is null, so view code must run only after onCreateView has set the
     * binding.
     */
    private val b get() = _b!!

    private lateinit var adapter: ProgramsAdapter
    /**
     * Set by the repository flow and cleared by updateTableSection; onResume checks it so changes
     * made on other screens show up on return.
     */
    private var programsChanged = false
    private val args: ProgramsFragmentArgs by navArgs()

    override val fabImageResource = R.drawable.ic_add_white_24dp

    companion object {
        const val EXTRA_REQUEST_KEY_PROGRAM_ID = "requestKeyProgramId"
        const val EXTRA_RESULT_PROGRAM_ID = "resultProgramId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Collects in the fragment's lifecycleScope rather than the view's, which works because
        // the handler only flips a flag and never touches views.
        app.programRepo.listenProgramChange().onEach { programsChanged = true }.launchIn(lifecycleScope)
        // Only on first creation, so the import or add dialog is not shown again after the
        // fragment is recreated with saved state.
        if (savedInstanceState == null) {
            when {
                // An import code wins over addOnOpen when both are passed.
                args.importCode != null -> showSuggestImportProgramDialog(args.importCode!!)
                args.addOnOpen -> showAddProgramBottomSheetDialog()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentProgramsBinding.inflate(layoutInflater)
        initTableSection()
        // Fills the list as soon as the adapter exists, so a fresh view never shows stale or empty
        // rows.
        updateTableSection()
        setHasOptionsMenu(true)
        return b.root
    }

    override fun onResume() {
        super.onResume()
        if (programsChanged) updateTableWithDelay()
    }

    fun updateTableWithDelay() {
        // Schedules updateTableSection 250 ms later through launchWithDelay on lifecycleScope.
        launchWithDelay(lifecycleScope, 250) { updateTableSection() }
    }

    override fun onFabClicked() {
        showAddProgramBottomSheetDialog()
    }

    /** Диалог добавления новой программы */
    private fun showAddProgramBottomSheetDialog() {
        val dialog = AddProgramBottomSheetFragment.newInstance(act)
        dialog.setBottomSheetListener(object :
            AddProgramBottomSheetFragment.BottomSheetListener {
            override fun onChooseFromHandbook() {
                val action = ProgramsFragmentDirections.actionProgramsFragmentToThProgramsFragment(true)
                findNavController().navigateSafe(action)

                val requestKey = "requestKeyThProgramId"
                // Registered after navigating; the handbook screen answers under this key with the
                // chosen id under resultThProgramId. Registering again for the same key replaces
                // the earlier listener.
                setFragmentResultListener(requestKey) { _, bundle ->
                    val resultKey = "resultThProgramId"
                    val thProgramId = bundle.getLong(resultKey)
                    val thProgram = app.programRepo.getProgramById(thProgramId)
                    if (thProgram != null){
                        // Example: addingTime 0 or negative falls back to now; addingTime 1700 is
                        // used as is.
                        val composeTime = if (args.addingTime > 0) args.addingTime
                                            else System.currentTimeMillis()
                        // The repository adds the chosen program stamped with composeTime, then
                        // the list is reloaded after the delay.
                        app.programRepo.addWithContentFromDB(thProgram, composeTime)

                        updateTableWithDelay()
                    }
                }
            }

            override fun onMakeYourself() {
                val composeTime = if (args.addingTime > 0) args.addingTime
                else System.currentTimeMillis()
                // No programId is passed, so the add/edit screen receives -1 and creates a new
                // program.
                navigateToProgramAeScreen(composeTime = composeTime)
            }

            override fun onImportByCode(code: String) {
                importProgramByCode(code)
            }
        })
        dialog.show(act.supportFragmentManager, dialog.tag)
    }

    private fun showSuggestImportProgramDialog(code: String) {
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.program_importProgram_title)
            .setMessage(getString(R.string.program_importProgram_msg, code))
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.program_import_action) { dialog, id -> importProgramByCode(code) }
            .show()
    }

    /** Импортировать программу с кодом [code].
     * В случае ошибки показывает сообщение пользователю. */
    private fun importProgramByCode(code: String) {
        // Same rule as elsewhere: a positive addingTime is kept, otherwise the current time is
        // used.
        val composeTime = if (args.addingTime > 0) args.addingTime else System.currentTimeMillis()
        // Both callbacks move to the UI thread with runOnUiThread before touching the list or
        // showing toasts.
        app.programRepo.addFromServer(code, composeTime, object : ImportFromServerListener {
            override fun onSuccess(importedProgram: Program) {
                act.runOnUiThread {
                    updateTableSection()
                    AnalyticManager.logEvent("program_imported")
                }
            }

            override fun onError(errCode: Int) {
                act.runOnUiThread { showImportProgramError(errCode) }
            }
        })
    }

    private fun showImportProgramError(errCode: Int) {
        // Error code 1 maps to a format message and 2 to the paid-parent message, which is also
        // logged; any other code gets the connection-or-code message.
        when (errCode) {
            1 -> act.toastLong(R.string.program_format_error)
            2 -> {
                act.toastLong(R.string.program_proParent_error)
                AnalyticManager.logEvent("program_importPaidError")
            }
            else -> act.toastLong(R.string.program_connectionOrCode_error)
        }
    }

    /** Настраивает список программ */
    private fun initTableSection() {
        adapter = ProgramsAdapter()
        adapter.setChooseMode(args.selectionMode)
        adapter.setActionListener(object : ProgramHolder.ActionListener {
            override fun onItemClick(position: Int) {
                // While an action mode is open, taps toggle selection instead of navigating or
                // returning a result.
                if (act.actionMode == null) {
                    val programId = adapter.getItem(position).id
                    if (args.selectionMode) {
                        // Whoever registered EXTRA_REQUEST_KEY_PROGRAM_ID receives the id, and
                        // popping back hands control to that screen.
                        setFragmentResult(
                            EXTRA_REQUEST_KEY_PROGRAM_ID,
                            bundleOf(
                                EXTRA_RESULT_PROGRAM_ID to programId
                            )
                        )
                        findNavController().popBackStack()
                    } else {
                        val action = ProgramsFragmentDirections.actionProgramsFragmentToProgramFragment(
                            programId, false
                        )
                        findNavController().navigateSafe(action)
                    }
                } else {
                    adapter.toggleSelection(position)
                    updateActionMode()
                }
            }

            override fun onItemLongClick(position: Int) {
                // Starts the action mode if needed, then toggles the row. A long press on the only
                // selected row deselects it, and updateActionMode then finishes the mode.
                createActionModeIfNecessary()
                adapter.toggleSelection(position)
                updateActionMode()
            }

            // Opens the program even while an action mode is active, unlike a plain tap.
            override fun onItemInfoButtonClick(position: Int) {
                val action = ProgramsFragmentDirections.actionProgramsFragmentToProgramFragment(
                    adapter.getItem(position).id, false
                )
                findNavController().navigateSafe(action)
            }
        })

        b.rvItems.layoutManager = LinearLayoutManager(act)
        b.rvItems.adapter = adapter
        b.rvItems.pushWaveEffectOutside()

        // Drag and swipe gestures are handled by SimpleItemTouchHelperCallback, which receives the
        // adapter directly.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(b.rvItems)

        b.inHint.llHintRoot.setOnClickListener {
            act.showHintDialog(getString(R.string.program_screenDescription_hint))
        }
    }

    /** Создает контекстный режим, если он еще не создан. */
    private fun createActionModeIfNecessary() {
        // Keeps a single action mode; the reference lives on the activity, so other code can see
        // and finish it.
        if (act.actionMode != null) return
        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the framework the menu was not changed here.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_edit -> {
                        val selItems = adapter.getSelectedItems()
                        // Editing needs exactly one selected row; returning false leaves the mode
                        // open.
                        if (selItems.size != 1) return false
                        val programId = adapter.getItem(selItems[0]).id
                        navigateToProgramAeScreen(programId = programId)
                        act.finishActionMode()
                        return true
                    }

                    R.id.menu_delete -> {
                        act.showDeleteDialog {
                            // Ids come from the adapter, whose items stay unchanged until
                            // updateTableSection reloads them, so every selected position still
                            // points to its program.
                            val selItems = adapter.getSelectedItems()
                            for (i in selItems.size - 1 downTo 0) {
                                app.programRepo.delete(adapter.getItem(selItems[i]).id)
                            }
                            // Clearing first means onDestroyActionMode, triggered by
                            // finishActionMode, finds zero selected and skips clearSelections; the
                            // reload then brings the rows up to date.
                            adapter.clearSelectionsWithoutNotifying()
                            act.finishActionMode()
                            updateTableSection()
                        }
                        return true
                    }
                    else -> return false
                }
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Dropping the activity's reference lets createActionModeIfNecessary start a new
                // mode on the next long press.
                act.actionMode = null
                if (adapter.selectedItemCount > 0) {
                    adapter.clearSelections()
                }
            }
        })
    }

    /** Переходит к экрану добавления/редактирования программы.
     * [programId], [composeTime] - данные программы. Если не указаны, то переходит к созданию новой прогр.
     * [composeTime] - актуально если [programId]==null
     */
    private fun navigateToProgramAeScreen(programId: Long? = null, composeTime: Long? = null) {
        // -1 stands for "absent": editing passes the id and composeTime -1, creating passes
        // programId -1 and a compose time.
        val action = ProgramsFragmentDirections.actionProgramsFragmentToProgramInfoAeFragment(
            programId = programId ?: -1,
            composeTime = composeTime ?: -1,
        )
        findNavController().navigateSafe(action)
    }

    private fun updateTableSection() {
        // Reset before reloading, so a change reported after this call still triggers a refresh on
        // the next resume.
        programsChanged = false
        updateListSmart()
        // The hint block is visible only when the adapter reports no real items.
        b.inHint.llHintRoot.visibility = if (adapter.realItemCount == 0) View.VISIBLE else View.GONE
        // Selections are positions that may now point at other rows, so they are dropped, and
        // updateActionMode then finishes the mode because the count is zero.
        if (adapter.selectedItemCount > 0) {
            adapter.clearSelectionsWithoutNotifying()
            updateActionMode()
        }
    }

    /** Смарт-обновление списка */
    private fun updateListSmart() {
        val newItems = app.programRepo.getUserPrograms().map { ProgramUserUi(it) }
        // The diff must be computed against the old items before they are replaced on the next
        // line.
        val diffResult = DiffUtil.calculateDiff(ProgramDiffUtilCallback(adapter.items, newItems))
        // Items are swapped silently; the change notifications come only from dispatching
        // diffResult.
        adapter.setItemsNoNotify(newItems)
        MyLib.smartDispatchUpdatesTo(b.rvItems, diffResult, adapter)
    }

    private fun updateActionMode() {
        val copy = act.actionMode
        if (copy != null) {
            // The title is the selection count, for example "3" for three selected programs.
            val title = adapter.selectedItemCount.toString()
            copy.title = title
            val editMenuItem = copy.menu.findItem(R.id.menu_edit)
            // Edit is shown only for a single selection, matching the check in
            // onActionItemClicked.
            editMenuItem.isVisible = adapter.selectedItemCount == 1
        }
        // Runs even when no action mode exists, so a zero count always ends up finishing the mode.
        if (adapter.selectedItemCount == 0) act.finishActionMode()
    }
}
