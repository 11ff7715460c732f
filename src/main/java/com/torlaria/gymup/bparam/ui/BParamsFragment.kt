/*
 * Shows the user's body parameter entries in a list headed by the active filter, either flat,
 * grouped under day headers or grouped under parameter headers, and sends clicks to the edit, add,
 * graph and day-comment screens. onCreate loads the filter from preferences and subscribes to
 * change events, which only set a dirty flag. onCreateView builds the adapter and runs the first
 * load, and onResume reloads only when that flag is set. updateTableSection builds the list off
 * the main thread with getFreshList and applies it as a diff on the main thread. A long click
 * starts an action mode for multi-select and delete, and updateActionMode keeps its count title in
 * step with the selection.
 */
package com.torlaria.gymup.bparam.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bparam.model.BParamsFilter
import com.torlaria.gymup.bparam.model.TitleBParamItem
import com.torlaria.gymup.bparam.model.TitleDateItem
import com.torlaria.gymup.common.model.FixDayManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.list_common.Combinable
import com.torlaria.gymup.common.ui.base.list_common.FabSpaceItem
import com.torlaria.gymup.common.ui.base.list_common.HintItem
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.CommonRecyclerviewBinding
import com.torlaria.gymup.databinding.DialogMonthCommentBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Show list of body params.
 */
class BParamsFragment : MyFragment() {

    private lateinit var binding: CommonRecyclerviewBinding
    /**
     * Inflated once and reused by every comment dialog, so its root is detached from any earlier
     * dialog before it is shown again.
     */
    private lateinit var bindingDialog: DialogMonthCommentBinding
    private lateinit var adapter: BParamAdapter
    /**
     * Set by the change subscription and cleared at the start of every reload; onResume reads it
     * to decide whether to reload.
     */
    private var bParamsChanged = false
    /**
     * Read by getFreshList and also placed as the first list item; the adapter's filter listener
     * replaces it.
     */
    private var bParamsFilter = BParamsFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the first load in onCreateView, because getFreshList queries with this
        // filter.
        bParamsFilter.initByPref()

        // The events only mark the list as stale, and the reload is left to onResume, so a burst
        // of changes made on other screens costs one query.
        BParamManager.listenBParamChange()
            .onEach { bParamsChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = CommonRecyclerviewBinding.inflate(layoutInflater)
        bindingDialog = DialogMonthCommentBinding.inflate(layoutInflater)

        initTableSection()
        // initTableSection must run first because this reads adapter.items for the diff.
        updateTableSection()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen with no data change skips the query entirely.
        if (bParamsChanged) {
            lifecycleScope.launchWithDelay(250) {
                updateTableSection()
            }
        }
    }

    override fun getFabImageResource(): Int {
        return R.drawable.ic_add_white_24dp
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_bparams, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_showStat -> {
                // The graph screen gets the same time range and title as the current filter.
                findNavController().navigateSafe(
                    BParamsFragmentDirections.actionBParamsFragmentToBodyGraphicsFragment(
                        startTime = bParamsFilter.getResultStartTime(),
                        endTime = bParamsFilter.getResultEndTime(),
                        screenTitle = bParamsFilter.getFilterName(act)
                    )
                )
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onFabClicked() {
        navigateToBParamScreen()
    }

    private fun initTableSection() {
        adapter = BParamAdapter(act)

        // set listeners
        adapter.setListener(object : BParamHolder.BParamListener {
            override fun OnBParamClick(pos: Int) {
                // Outside action mode a click opens the entry editor; inside it the click only
                // toggles selection. The cast relies on this callback firing only for BParam rows.
                if (act.actionMode == null) {
                    val bParam: BParam = adapter.items[pos] as BParam
                    navigateToBParamScreen(bParam._id)
                } else {
                    adapter.toggleSelection(pos)
                    updateActionMode()
                }
            }

            override fun OnBParamLongClick(pos: Int) {
                // The first long click starts action mode, and later ones add to or remove from
                // the same selection.
                createActionModeIfNecessary()
                adapter.toggleSelection(pos)
                updateActionMode()
            }
        })

        adapter.setFilterListener { filter ->
            bParamsFilter = filter
            filter.saveAllToPref()
            updateTableSection()
        }

        adapter.setHintListener {
            act.showHintDialog(getString(R.string.bParam_screenDescription_hint))
        }

        adapter.setTitleBParamListener { titleBParamItem ->
            navigateToBParamScreen(bParamId = null, fixTime = System.currentTimeMillis(),
                    thBParamId = titleBParamItem.thBParam._id)
        }

        adapter.setTitleDateListener(object : TitleDateHolder.TitleDateListener {
            override fun OnCommentClicked(titleDateItem: TitleDateItem) {
                showDateCommentDialog(titleDateItem)
            }

            override fun OnGraphsClicked(titleDateItem: TitleDateItem) {
                // Builds a one-day window around the header's date, e.g. 14:37 on a day gives
                // start 00:00:00 that day and end 00:00:00 the next day.
                val startTime: Long = titleDateItem.date.time
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = startTime
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                val startTimeCal = calendar.timeInMillis
                // Adding to DAY_OF_YEAR lets Calendar roll across month and year ends.
                calendar.add(Calendar.DAY_OF_YEAR, 1)
                val endTimeCal = calendar.timeInMillis
                findNavController().navigateSafe(
                    BParamsFragmentDirections.actionBParamsFragmentToBodyGraphicsFragment(
                        startTime = startTimeCal,
                        endTime = endTimeCal,
                        screenTitle = bParamsFilter.getFilterName(act)
                    )
                )
            }

            override fun OnAddClicked(titleDateItem: TitleDateItem) {
                navigateToBParamScreen(fixTime = titleDateItem.date.time)
            }
        })

        binding.rvItems.layoutManager = LinearLayoutManager(act)
        binding.rvItems.adapter = adapter
    }

    private fun createActionModeIfNecessary() {
        if (act.actionMode != null)
            return

        // Stored on the activity, so the click handlers and updateActionMode all see the same
        // mode.
        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // False tells the framework the menu was not changed.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.menu_delete -> {
                        act.showDeleteDialog {
                            // Deletes every selected entry, then reloads once after the loop and
                            // closes the mode.
                            for (item in adapter.selectedItems) {
                                // item type 3 is a body param entry
                                if (item.getItemType() == 3)
                                    BParamManager.deleteBparam(item as BParam)
                            }
                            updateTableSection()
                            act.finishActionMode()
                        }
                        true
                    }
                    else -> false
                }
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing the reference lets createActionModeIfNecessary start a fresh mode, and
                // clearing the selection removes the highlights.
                act.actionMode = null
                if (adapter.selectedItemCount > 0)
                    adapter.clearSelections()
            }
        })
    }

    private fun navigateToBParamScreen(
        bParamId: Long? = null,
        fixTime: Long? = null,
        thBParamId: Long? = null
    ) {
        // Navigation arguments are non-null Longs, so null becomes -1; a FAB click passes -1 for
        // all three.
        findNavController().navigateSafe(
            BParamsFragmentDirections.actionBParamsFragmentToBParamInfoAeFragment(
                bParamId = bParamId ?: -1L,
                fixTime = fixTime ?: -1L,
                thBParamId = thBParamId ?: -1L
            ))
    }

    private fun updateTableSection() {
        // Cleared before the background load, so a change arriving during the load sets it again
        // and triggers another reload on the next resume.
        bParamsChanged = false
        lifecycleScope.launch(Dispatchers.Default) {
            // these actions are executed on a background thread
            val newList: List<Combinable> = getFreshList()
            // The diff runs on the main thread, so adapter.items cannot change under it.
            withContext(Dispatchers.Main) {
                // these actions are executed on main thread
                val oldList = adapter.items
                val diffCallback = BParamDiffUtilCallback(oldList, newList)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                // The items are swapped before the updates are dispatched, so the adapter's data
                // matches the change notifications it sends.
                adapter.setItemsNoNotify(newList)
                diffResult.dispatchUpdatesTo(adapter)
                // Re-syncs the action mode title after the list changes.
                updateActionMode()
            }
        }
    }

    private fun getFreshList(): MutableList<Combinable> {
        val itemList = mutableListOf<Combinable>()
        val bParamList = BParamManager.getBParamsSmart(bParamsFilter)

        // Resulting order: filter row, then either a single HintItem when nothing matches, or the
        // entries followed by a trailing FabSpaceItem.
        itemList.add(bParamsFilter)

        if (bParamList.isEmpty()) {
            itemList.add(HintItem())
        } else {
            // Any other groupBy value falls back to the flat list.
            when (bParamsFilter.groupBy) {
                "byDate" -> addItemsGroupByDate(bParamList, itemList)
                "byParam" -> addItemsGroupByParam(bParamList, itemList)
                else -> addItemsNonGroup(bParamList, itemList)
            }
            itemList.add(FabSpaceItem())
        }
        return itemList
    }

    private fun addItemsNonGroup(
        bParamList: MutableList<BParam>,
        itemList: MutableList<Combinable>
    ) {
        // Newest first.
        bParamList.sortWith { sw1: BParam, sw2: BParam ->
            sw2.fixDateTime.compareTo(sw1.fixDateTime)
        }

        itemList.addAll(bParamList)
    }

    private fun addItemsGroupByDate(
        bParamList: MutableList<BParam>,
        itemList: MutableList<Combinable>
    ) {
        bParamList.sortWith { sw1: BParam, sw2: BParam ->
            sw2.fixDateTime.compareTo(sw1.fixDateTime)
        }

        // Two dates fall on the same day when this pattern formats them to the same string in the
        // default time zone.
        val sdfDDMMYYYY = SimpleDateFormat("yyyyMMdd")
        var currDate: Date? = null
        for (bParam in bParamList) {
            val date = Date(bParam.fixDateTime)
            // Entries are newest first, so a header is added whenever the day changes; e.g. 20:00
            // and 09:00 on one day share a header, and the previous evening starts a new one.
            if (currDate == null || sdfDDMMYYYY.format(currDate) != sdfDDMMYYYY.format(date)) {
                currDate = date
                itemList.add(TitleDateItem(date))
            }
            itemList.add(bParam)
        }
    }

    private fun addItemsGroupByParam(
        bParamList: MutableList<BParam>,
        itemList: MutableList<Combinable>
    ) {
        // Ascending by parameter id, and newest first within each parameter, so each parameter's
        // entries are contiguous.
        bParamList.sortWith { bp1: BParam, bp2: BParam ->
            if (bp1.thBParamId != bp2.thBParamId)
                bp1.thBParamId.compareTo(bp2.thBParamId)
            else
                bp2.fixDateTime.compareTo(bp1.fixDateTime)
        }

        // -1 means no group has started yet; isNewGroup treats it specially.
        var currThBParamId = -1L
        for (bParam in bParamList) {
            if (isNewGroup(currThBParamId, bParam.thBParamId)) {
                currThBParamId = bParam.thBParamId
                itemList.add(TitleBParamItem(bParam.thBParam))
            }
            itemList.add(bParam)
        }
    }

    /**
     * Calls finishActionMode whenever nothing is selected, even when no mode is active.
     */
    fun updateActionMode() {
        act.actionMode?.let { actionMode ->
            actionMode.title = adapter.selectedItemCount.toString()
        }
        if (adapter.selectedItemCount == 0)
            act.finishActionMode()
    }

    private fun showDateCommentDialog(titleDateItem: TitleDateItem) {
        // The field is shared across dialogs, so it keeps whatever text the last dialog left
        // unless a comment overwrites it below.
        bindingDialog.incComment.etComment.requestFocus()
        bindingDialog.incComment.tvChooseComment.setOnClickListener {
            findNavController().navigateSafe(
                BParamsFragmentDirections.actionBParamsFragmentToCommentFragment(
                    bindingDialog.incComment.etComment.text.toString(),
                    7
                ))

            // Registered on each chooser click; the chosen text replaces the field's contents when
            // the result arrives.
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                val result = bundle.getString("resultComment")
                bindingDialog.incComment.etComment.setText(result)
            }
        }
        if (titleDateItem.comment != null) {
            // Prefills the existing comment and puts the cursor at its end.
            bindingDialog.incComment.etComment.setText(titleDateItem.comment)
            bindingDialog.incComment.etComment.setSelection(
                    bindingDialog.incComment.etComment.text.length)
        }

        (bindingDialog.root.parent as? ViewGroup)?.removeView(bindingDialog.root)
        // The button reads Add when the day has no comment and Save otherwise; confirming stores
        // the text for that date and reloads so the header shows it.
        val builder = MaterialAlertDialogBuilder(act)
            .setView(bindingDialog.root)
            .setPositiveButton(
                if (titleDateItem.comment == null) R.string.action_add else R.string.action_save
            ) { _: DialogInterface?, _: Int ->
                FixDayManager.get().setCommentForDate(titleDateItem.date,
                    bindingDialog.incComment.etComment.text.toString())
                updateTableSection()
            }
            .setNegativeButton(R.string.action_cancel, null)
        val dialog = builder.create()
        // The keyboard opens together with the dialog.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    private fun isNewGroup(lastThBParamId: Long, currThBParamId: Long): Boolean {
        // Truth table: both -1 gives false, either one -1 gives true, and otherwise a new group
        // starts only when the ids differ. Entries with id -1 that come first therefore get no
        // header while the current id stays -1.
        if (lastThBParamId == -1L && currThBParamId == -1L)
            return false
        return lastThBParamId == -1L || currThBParamId == -1L || lastThBParamId != currThBParamId
    }
}
