/*
 * ViewModel for a screen listing BParam records, grouped and filtered by a saved filter. It loads
 * records through the repo, fills in each record's ThBParam name on the IO dispatcher, and builds
 * a flat item list published on itemsFlow. UI events arrive through the on... methods. Those that
 * need a dialog or navigation emit a Command on commandFlow, and the dialog results come back
 * through the ...InDialog methods, onCommentEntered and onDeleteApproved. Shared state across
 * calls is the filter, the loaded list with each record's selected flag, the pending date bound
 * and the date chosen for a comment. Filter changes are saved and then trigger a reload, and repo
 * change notifications also reload.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import android.content.Context
import android.view.View
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bparam.domain.getDescription
import com.torlaria.gymup.feature.bparam.domain.getFilterName
import com.torlaria.gymup.feature.bparam.domain.getResultEndTime
import com.torlaria.gymup.feature.bparam.domain.getResultStartTime
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BParamsViewModel(
    private val bParamRepo: BParamRepo,
    private val fixDayRepo: FixDayRepo,
    private val thBParamRepo: ThBParamRepo,
    private val localeManager: LocaleManager
) : BaseViewModel() {

    /**
     * Holds mixed item types: the filter object is always first, followed by a HintItem,
     * TitleDateItem and TitleBParamItem headers or BParam rows, so the renderer must handle each
     * type.
     */
    private val _itemsFlow = MutableStateFlow<List<Any>>(emptyList())
    val itemsFlow = _itemsFlow.asStateFlow()
    /**
     * Null means action mode is closed; amount is the number of records currently selected.
     */
    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow = _actionModeFlow.asStateFlow()
    /**
     * With no replay, a command emitted while nothing is collecting is dropped rather than queued.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()
    /**
     * Read once at construction; each change replaces it with a copy and persists it through
     * onFilterChanged.
     */
    private var bParamsFilter = bParamRepo.getSavedFilter()
    /**
     * Selection lives here as each record's selected flag, and the item list is always rebuilt
     * from this field.
     */
    private var bParams = listOf<BParam>()
    /**
     * Set by onAddCommentToDateClicked and read by onCommentEntered; it is not cleared afterwards.
     */
    private var timeMs: Long? = null
    /**
     * Records which bound the open date dialog edits; onDateSelectedInDialog ignores the result
     * while this is null.
     */
    private var pendingDateType: PendingDateType? = null

    /**
     * Loads immediately, then reloads on repo changes; the 500 ms debounce collapses a burst of
     * changes into one reload.
     */
    init {
        requestBParamsAndUpdateFlow()
        bParamRepo.listenBParamChange()
            .debounce(500)
            .onEach { requestBParamsAndUpdateFlow() }
            .launchIn(viewModelScope)
    }

    sealed class Command {
        data class ShowTitleMorePopupMenu(val v: View, val titleDateItem: TitleDateItem) : Command()
        data class ShowChooseDatesTypeDialog(val datesType: String?) : Command()
        data class ShowChooseDateDialog(val currentDateTime: Long?) : Command()
        data class ShowGroupingTypeDialog(val groupBy: String?) : Command()
        data class NavigateToBodyGraphicsScreen(
            val thBParamIds: List<Long>,
            val fixStartTime: Long,
            val fixEndTime: Long,
            val filterName: String?
        ) : Command()

        data class ShowDeleteDialog(val descriptions: List<String>) : Command()
        data class ShowCommentDialog(val comment: String?) : Command()
        data object ShowHintDialog : Command()
        data class NavigateToBParamScreen(
            val bParamId: Long?,
            val fixTime: Long?,
            val thBParamId: Long?
        ) : Command()
    }

    data class ActionModeData(
        val amount: Int,
        val showEditButton: Boolean
    )

    enum class PendingDateType { START_DATE, END_DATE }

    fun onAddBParamClicked() {
        command(Command.NavigateToBParamScreen(null, null, null))
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }


    fun onCommentEntered(comment: String?) {
        // Does nothing if no date was chosen first; the comment is saved synchronously, then the
        // list is rebuilt so the date title shows it.
        timeMs?.let {
            fixDayRepo.setCommentForDate(it, comment)
            viewModelScope.launch { _itemsFlow.value = prepareFreshList() }
        }
    }

    fun onAddCommentToDateClicked(comment: String?, timeMs: Long) {
        this.timeMs = timeMs
        command(Command.ShowCommentDialog(comment))
    }

    fun onAddBParamToDateClicked(timeMs: Long) {
        command(Command.NavigateToBParamScreen(null, timeMs, null))
    }

    fun onAddByThBParamClicked(thBParamId: Long) {
        command(Command.NavigateToBParamScreen(null, null, thBParamId))
    }

    fun onBParamClicked(bParam: BParam) {
        // Elvis binds tighter than the comparison, so this reads (amount ?: 0) > 0 and a closed
        // action mode counts as zero selected.
        val isActionMode = _actionModeFlow.value?.amount ?: 0 > 0
        if (isActionMode) {
            toggleItem(bParam)
        } else {
            command(Command.NavigateToBParamScreen(bParam.id, null, null))
        }
    }

    fun onBParamLongClicked(bParam: BParam) {
        toggleItem(bParam)
    }

    fun onActionModeEditClicked() {
        // The edit button is offered only when exactly one record is selected, so the first
        // selected one is that record; with none, a null id is sent, as in the add flow.
        val bParam = bParams.firstOrNull { it.selected }
        command(Command.NavigateToBParamScreen(bParam?.id, null, null))
        // Only the action-mode state is cleared here; the selected flags in bParams are left as
        // they are.
        _actionModeFlow.value = null
    }

    fun onActionModeDeleteClicked() {
        // Produces one description per selected record, in list order.
        val descriptions = bParams.filter { it.selected }.map { it.getDescription(thBParamRepo) }
        command(Command.ShowDeleteDialog(descriptions))
    }

    fun onActionModeDestroyed() {
        // Replaces each selected record with an unselected copy and keeps the others as they are.
        bParams = bParams.map { it.takeIf { b -> !b.selected } ?: it.copy(selected = false) }
        viewModelScope.launch { _itemsFlow.value = prepareFreshList() }
        _actionModeFlow.value = null
    }

    fun onDeleteApproved() {
        // Deletes run on the calling thread, one repo call per selected record, before the reload
        // starts.
        bParams.filter { it.selected }.forEach { bParamRepo.deleteBParam(it.id) }
        requestBParamsAndUpdateFlow()
        _actionModeFlow.value = null
    }

    /**
     * Names are filled in on the temporary list before it is assigned, so a list build sees either
     * the old list or a complete new one.
     */
    private suspend fun requestBParams() {
        withContext(Dispatchers.IO) {
            val tmp = bParamRepo.getBParamsSmart(bParamsFilter)
            for (bParam in tmp) {
                bParam.thBParamName = thBParamRepo.getThBParam(bParam.thBParamId)?.name
            }
            bParams = tmp
        }
    }

    /**
     * An empty result gives just [filter, HintItem]; the "byParam" and "byDate" groupings are
     * special, and any other value, including null or "none", lists records ungrouped.
     */
    private suspend fun prepareFreshList() = withContext(Dispatchers.IO) {
        val list = mutableListOf<Any>()
        list.add(bParamsFilter)
        // Takes a local snapshot so a concurrent reassignment of bParams cannot change the list
        // mid-build.
        val bParamList = bParams
        if (bParamList.isEmpty()) {
            list.add(HintItem())
            return@withContext list
        }
        when (bParamsFilter.groupBy) {
            "byParam" -> {
                addItemsGroupByParam(bParamList, list)
            }

            "byDate" -> {
                addItemsGroupByDate(bParamList, list)
            }

            else -> {
                addItemsNonGroup(bParamList, list)
            }
        }

        return@withContext list
    }

    /**
     * Newest first by fixDateTime.
     */
    private fun addItemsNonGroup(bParamList: List<BParam>, itemList: MutableList<Any>) {
        itemList.addAll(
            bParamList.sortedWith { p1, p2 -> p2.fixDateTime.compareTo(p1.fixDateTime) }
        )
    }

    /**
     * Records are sorted newest first, and a title is inserted whenever the yyyyMMdd day in the
     * default time zone changes. For example, records at 20:00 and 08:00 on one day share a title,
     * and a record from the previous day starts a new one. Each title uses the time of the latest
     * record of its day, and that time is also used to look up the day's comment.
     */
    private fun addItemsGroupByDate(bParamList: List<BParam>, itemList: MutableList<Any>) {
        val sortedList = bParamList.sortedWith { p1, p2 -> p2.fixDateTime.compareTo(p1.fixDateTime) }
        var lastDate: Date? = null
        val sdf = SimpleDateFormat("yyyyMMdd")
        for (bParam in sortedList) {
            val currDate = Date(bParam.fixDateTime)
            if (lastDate == null || sdf.format(lastDate) != sdf.format(currDate)) {
                lastDate = currDate
                itemList.add(
                    TitleDateItem(
                        lastDate.time,
                        localeManager.toHumanDate(lastDate.time),
                        fixDayRepo.getCommentByDate(lastDate.time)
                    )
                )
            }
            itemList.add(bParam)
        }
    }

    /**
     * Sorts by ascending thBParamId, newest first within a group, and adds one title per group;
     * the !! throws if the repo has no ThBParam for the id.
     */
    private fun addItemsGroupByParam(bParamList: List<BParam>, itemList: MutableList<Any>) {
        var lastThBParamId: Long? = null
        val sortedList = bParamList.sortedWith { p1, p2 ->
            if (p1.thBParamId != p2.thBParamId) {
                p1.thBParamId.compareTo(p2.thBParamId)
            } else {
                p2.fixDateTime.compareTo(p1.fixDateTime)
            }
        }
        for (bParam in sortedList) {
            if (isNewGroup(lastThBParamId, bParam.thBParamId)) {
                lastThBParamId = bParam.thBParamId
                itemList.add(TitleBParamItem(thBParamRepo.getThBParam(bParam.thBParamId)!!))
            }
            itemList.add(bParam)
        }
    }

    /**
     * Two nulls count as the same group, a null next to a non-null starts a new one, otherwise the
     * ids are compared: (null, 5) gives true, (5, 5) false and (5, 7) true.
     */
    private fun isNewGroup(lastThBParamId: Long?, currThBParamId: Long?): Boolean {
        return if (lastThBParamId == null && currThBParamId == null) false
        else if (lastThBParamId == null || currThBParamId == null) true
        else lastThBParamId != currThBParamId
    }

    /**
     * Each command is emitted in its own coroutine, so callers never suspend.
     */
    private fun command(command: Command) = viewModelScope.launch { _commandFlow.emit(command) }

    private fun toggleItem(bParam: BParam) {
        bParams = bParams.map {
            // Matches with ==, so every entry equal to the clicked record toggles.
            if (it == bParam) it.copy(selected = !it.selected) else it
        }
        viewModelScope.launch { _itemsFlow.value = prepareFreshList() }

        // Counted from the updated list immediately, before the rebuild finishes; deselecting the
        // last record yields ActionModeData(0, false) rather than null.
        val selectedCount = bParams.count { it.selected }
        _actionModeFlow.value = ActionModeData(selectedCount, selectedCount == 1)
    }

    private fun requestBParamsAndUpdateFlow() {
        // Loading and rebuilding run in sequence in one coroutine, so the list is built from the
        // fresh records.
        viewModelScope.launch {
            requestBParams()
            _itemsFlow.value = prepareFreshList()
        }
    }

    fun onShowGraphsToDateClicked(context: Context, timeMs: Long) {
        // Local midnight of the day containing timeMs; milliseconds are not reset, so any
        // sub-second part of timeMs carries over.
        val startTime = Calendar.getInstance().run {
            this.timeInMillis = timeMs
            this[Calendar.HOUR_OF_DAY] = 0
            this[Calendar.MINUTE] = 0
            this[Calendar.SECOND] = 0
            this.timeInMillis
        }

        // Adds one calendar day, which is not always 24 hours across a DST change.
        val endTime = Calendar.getInstance().run {
            this.timeInMillis = startTime
            this.add(Calendar.DAY_OF_YEAR, 1)
            this.timeInMillis
        }

        // Picks only the parameters used during that day, while the graph range is sent as
        // open-ended at the start and ending at the day's end, titled with the date.
        val thBParamIds = thBParamRepo.getUsedThBParamsInPeriod(startTime, endTime).map { it.id }
        command(
            Command.NavigateToBodyGraphicsScreen(
                thBParamIds = thBParamIds,
                fixStartTime = Long.MIN_VALUE,
                fixEndTime = endTime,
                filterName = startTime.toHumanDate(context)
            )
        )
    }

    fun onShowAllGraphsClicked(context: Context) {
        // Either bound may be null. For the lookup, null becomes 0 or Long.MAX_VALUE; in the
        // command, both null bounds become Long.MIN_VALUE.
        val startTime = bParamsFilter.getResultStartTime()
        val endTime = bParamsFilter.getResultEndTime()
        val thBParamIds =
            thBParamRepo.getUsedThBParamsInPeriod(startTime ?: 0, endTime ?: Long.MAX_VALUE)
                .map { it.id }
        command(
            Command.NavigateToBodyGraphicsScreen(
                thBParamIds = thBParamIds,
                fixStartTime = startTime ?: Long.MIN_VALUE,
                fixEndTime = endTime ?: Long.MIN_VALUE,
                filterName = bParamsFilter.getFilterName(context)
            )
        )
    }

    fun onClearDatesClicked() {
        bParamsFilter = bParamsFilter.copy(datesType = null)
        onFilterChanged()
    }

    fun onPeriodClicked() {
        command(Command.ShowChooseDatesTypeDialog(bParamsFilter.datesType))
    }

    fun onStartDateClicked() {
        pendingDateType = PendingDateType.START_DATE
        command(Command.ShowChooseDateDialog(bParamsFilter.customStartTime))
    }

    fun onEndDateClicked() {
        pendingDateType = PendingDateType.END_DATE
        command(Command.ShowChooseDateDialog(bParamsFilter.customEndTime))
    }

    fun onGroupTypeClicked() {
        command(Command.ShowGroupingTypeDialog(bParamsFilter.groupBy))
    }

    fun onClearGroupingClicked() {
        // "none" falls into the ungrouped branch of prepareFreshList.
        bParamsFilter = bParamsFilter.copy(groupBy = "none")
        onFilterChanged()
    }

    fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem) {
        command(Command.ShowTitleMorePopupMenu(v, titleDateItem))
    }

    fun onDatesTypeSelectedInDialog(dateType: String?) {
        bParamsFilter = bParamsFilter.copy(datesType = dateType)
        onFilterChanged()
    }

    fun onDatesTypeClearedInDialog() {
        bParamsFilter = bParamsFilter.copy(datesType = null)
        onFilterChanged()
    }

    /**
     * monthOfYear goes straight into Calendar.MONTH, which is zero-based (0 is January); other
     * fields, including milliseconds, keep the current time's values.
     */
    fun onDateSelectedInDialog(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar: Calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = monthOfYear
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        // Returns before touching the filter if no date dialog was opened; pendingDateType is not
        // reset, so a later result targets the same bound.
        bParamsFilter = when (pendingDateType ?: return) {
            PendingDateType.START_DATE -> bParamsFilter.copy(customStartTime = calendar.timeInMillis)
            PendingDateType.END_DATE -> bParamsFilter.copy(customEndTime = calendar.timeInMillis)
        }
        onFilterChanged()
    }

    private fun onFilterChanged() {
        // Saved before reloading, so the persisted filter matches what is shown.
        bParamRepo.saveFilter(bParamsFilter)
        requestBParamsAndUpdateFlow()
    }

    fun onGroupTypeSelectedInDialog(groupType: String?) {
        bParamsFilter = bParamsFilter.copy(groupBy = groupType)
        onFilterChanged()
    }
}
