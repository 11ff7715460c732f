/*
 * Backs a body-parameter list screen. It loads records through BParamRepo using a persisted
 * BParamsFilter, fills in each record's type name, and builds a mixed render list of a filter
 * header followed by a hint, a flat list or grouped rows. The list, the selection state and
 * one-shot UI commands are exposed as flows. Any filter change is saved first and then triggers a
 * reload. The date dialogs depend on call order: timeMs and pendingDateType must be set by the
 * click handlers before the matching dialog result arrives.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import android.content.Context
import android.view.View
import androidx.lifecycle.viewModelScope
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.gymup.bfixday.domain.FixDayRepo
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bparam.domain.BParamsFilter
import com.torlaria.gymup.bparam.domain.getDescription
import com.torlaria.gymup.bparam.domain.getFilterName
import com.torlaria.gymup.bparam.domain.getResultEndTime
import com.torlaria.gymup.bparam.domain.getResultStartTime
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.presentation.base.list_common.HintItem
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/*
 * Screen with a body params.
 */
public class BParamsViewModel(
    private val bParamRepo: BParamRepo,
    private val fixDayRepo: FixDayRepo,
    private val thBParamRepo: ThBParamRepo,
    private val localeRepo: LocaleRepo,
) : BaseViewModel() {

    /**
     * One-shot events for the view, sent through commandFlow by command(); the view performs the
     * navigation or shows the dialog.
     */
    sealed class Command {
        /**
         * All fields null opens an empty form; bParamId opens an existing record, fixTime presets
         * the date and thBParamId presets the parameter type.
         */
        data class NavigateToBParamScreen(
            val bParamId: Long? = null,
            val fixTime: Long? = null,
            val thBParamId: Long? = null,
        ) : Command()

        /**
         * onShowAllGraphsClicked passes Long.MIN_VALUE for a filter bound that is not set.
         */
        data class NavigateToBodyGraphicsScreen(
            val thBParamIds: List<Long>,
            val fixStartTime: Long,
            val fixEndTime: Long,
            val filterName: String?,
        ) : Command()

        data class ShowCommentDialog(val comment: String?) : Command()
        data object ShowHintDialog : Command()
        data class ShowDeleteDialog(val descriptions: List<String>) : Command()
        data class ShowGroupingTypeDialog(val groupBy: String?) : Command()
        data class ShowChooseDatesTypeDialog(val datesType: String?) : Command()
        data class ShowChooseDateDialog(val currentDateTime: Long?) : Command()
        /**
         * Carries the clicked View so the view can anchor the popup to it.
         */
        data class ShowTitleMorePopupMenu(val v: View, val titleDateItem: TitleDateItem): Command()
    }

    /**
     * Holds items of mixed types (BParamsFilter, HintItem, TitleDateItem, TitleBParamItem,
     * BParam), and each rebuild replaces the whole list.
     */
    private val _itemsFlow: MutableStateFlow<List<Any>> = MutableStateFlow(value = emptyList())
    val itemsFlow: StateFlow<List<Any>> = _itemsFlow.asStateFlow()

    /**
     * Null means action mode is closed.
     */
    private val _actionModeFlow: MutableStateFlow<ActionModeData?> = MutableStateFlow(value = null)
    val actionModeFlow: StateFlow<ActionModeData?> = _actionModeFlow.asStateFlow()

    /**
     * With no replay or buffer, a command emitted while nothing collects is dropped rather than
     * queued.
     */
    private val _commandFlow: MutableSharedFlow<Command> = MutableSharedFlow()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Read once at construction, then replaced through copy() and persisted in onFilterChanged.
     */
    private var bParamsFilter: BParamsFilter = bParamRepo.getSavedFilter()
    // current body params
    private var bParams: MutableList<BParam> = mutableListOf()

    /**
     * The first load starts right away; with the debounce, a burst of changes 100 ms apart causes
     * a single reload 500 ms after the last one.
     */
    init {
        requestBParamsAndUpdateFlow()

        // listen for body param changes
        bParamRepo.listenBParamChange()
            .debounce(500L)  // "onEach" might be called several times in short period
            .onEach { requestBParamsAndUpdateFlow() }
            .launchIn(viewModelScope)
    }


    fun onAddBParamClicked() {
        command(Command.NavigateToBParamScreen())
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    private var timeMs: Long? = null  // use to pass current day

    /**
     * Remembers the day so that onCommentEntered, called after the dialog closes, knows which date
     * the comment belongs to.
     */
    fun onAddCommentToDateClicked(comment: String?, timeMs: Long) {
        this.timeMs = timeMs
        command(Command.ShowCommentDialog(comment))
    }

    fun onAddBParamToDateClicked(timeMs: Long) {
        command(Command.NavigateToBParamScreen(fixTime = timeMs))
    }

    fun onAddByThBParamClicked(thBParamId: Long) {
        command(Command.NavigateToBParamScreen(thBParamId = thBParamId))
    }

    /**
     * The input is ignored if no day was remembered; the comment is stored synchronously and the
     * list is rebuilt so the date header shows it.
     */
    fun onCommentEntered(comment: String?) {
        val timeMs = this.timeMs
        if (timeMs != null) {
            fixDayRepo.setCommentForDate(time = timeMs, comment = comment)
            viewModelScope.launch {
                _itemsFlow.value = prepareFreshList()
            }
        }
    }

    /**
     * Set by onStartDateClicked or onEndDateClicked and read by onDateSelectedInDialog; it is
     * never reset, so a later selection applies to whichever field was opened last.
     */
    private var pendingDateType: PendingDateType? = null

    enum class PendingDateType { START_DATE, END_DATE }

    /**
     * Show all graphics. If filter has custom period, it will be considered.
     */
    fun onShowAllGraphsClicked(context: Context) {
        // A null bound means the period is open on that side, so the query widens it to 0 or
        // Long.MAX_VALUE.
        val startTime = bParamsFilter.getResultStartTime()
        val endTime = bParamsFilter.getResultEndTime()

        val thBParamsInPeriod = thBParamRepo.getUsedThBParamsInPeriod(
            startTime = startTime ?: 0,
            endTime = endTime ?: Long.MAX_VALUE
        )

        command(
            Command.NavigateToBodyGraphicsScreen(
                thBParamIds = thBParamsInPeriod.map { it.id },
                fixStartTime = startTime?: Long.MIN_VALUE,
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
        // "none" matches no branch in prepareFreshList and so falls through to the ungrouped list.
        bParamsFilter = bParamsFilter.copy(groupBy = "none")
        onFilterChanged()
    }

    fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem) {
        command(Command.ShowTitleMorePopupMenu(v, titleDateItem))
    }

    // show graphics only for body params in this date
    fun onShowGraphsToDateClicked(context: Context, timeMs: Long) {
        // [startTime, endTime[
        val cal = Calendar.getInstance()
        // The window runs from local midnight of the given day up to, but not including, the next
        // midnight, e.g. a time of 14:35 gives that day's 00:00 to the next day's 00:00.
        cal.timeInMillis = timeMs
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        val startTime = cal.timeInMillis
        // Adding to DAY_OF_YEAR rolls over month and year, so 31 December becomes 1 January.
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val endTime = cal.timeInMillis

        val thBParamsInPeriod = thBParamRepo.getUsedThBParamsInPeriod(startTime, endTime)

        command(
            Command.NavigateToBodyGraphicsScreen(
                thBParamIds = thBParamsInPeriod.map { it.id },
                fixStartTime = Long.MIN_VALUE,
                fixEndTime = endTime,
                filterName = startTime.toHumanDate(context),
            )
        )
    }

    fun onDatesTypeSelectedInDialog(datesType: String?) {
        bParamsFilter = bParamsFilter.copy(datesType = datesType)
        onFilterChanged()
    }

    fun onDatesTypeClearedInDialog() {
        bParamsFilter = bParamsFilter.copy(datesType = null)
        onFilterChanged()
    }

    /**
     * monthOfYear is zero-based, as Calendar.MONTH expects; the time is set to local midnight, and
     * nothing changes if no date field was opened first.
     */
    fun onDateSelectedInDialog(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = monthOfYear
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        pendingDateType?.let {
            bParamsFilter = when (it) {
                PendingDateType.START_DATE -> bParamsFilter.copy(customStartTime = calendar.timeInMillis)
                PendingDateType.END_DATE -> bParamsFilter.copy(customEndTime = calendar.timeInMillis)
            }
            onFilterChanged()
        }
    }

    /**
     * The filter is saved before the reload, so the persisted filter matches the list being shown.
     */
    private fun onFilterChanged() {
        bParamRepo.saveFilter(bParamsFilter)
        requestBParamsAndUpdateFlow()
    }

    fun onGroupTypeSelectedInDialog(groupType: String?) {
        bParamsFilter = bParamsFilter.copy(groupBy = groupType)
        onFilterChanged()
    }


    /**
     * While at least one item is selected, a tap toggles selection instead of opening the record.
     */
    fun onBParamClicked(bParam: BParam) {
        val amount = actionModeFlow.value?.amount ?: 0
        if (amount > 0) {
            toggleItem(bParam)
        } else {
            command(Command.NavigateToBParamScreen(bParamId = bParam.id))
        }
    }

    fun onBParamLongClicked(bParam: BParam) {
        toggleItem(bParam)
    }

    /**
     * The first selected record is taken; the edit button is offered only when exactly one is
     * selected.
     */
    fun onActionModeEditClicked() {
        val bParamId = bParams.firstOrNull { it.selected }?.id
        command(Command.NavigateToBParamScreen(bParamId = bParamId))
        _actionModeFlow.value = null
    }

    /**
     * This only asks for confirmation; records are removed in onDeleteApproved.
     */
    fun onActionModeDeleteClicked() {
        val descriptions = bParams.filter { it.selected }
            .map { it.getDescription(thBParamRepo) }
        command(Command.ShowDeleteDialog(descriptions = descriptions))
    }

    fun onActionModeDestroyed() {
        bParams = bParams.map {
            if (it.selected) it.copy(selected = false) else it
        }.toMutableList()
        viewModelScope.launch {
            _itemsFlow.value = prepareFreshList()
        }
        _actionModeFlow.value = null
    }

    /**
     * Each selected record is deleted on the calling thread, then a fresh load replaces the list
     * and action mode closes.
     */
    fun onDeleteApproved() {
        bParams.forEach { bParam: BParam ->
            if (bParam.selected) bParamRepo.deleteBParam(id = bParam.id)
        }

        requestBParamsAndUpdateFlow()
        _actionModeFlow.value = null
    }

    /**
     * Loading and building run one after the other in a single coroutine, so the list is built
     * from the records just fetched.
     */
    private fun requestBParamsAndUpdateFlow() {
        viewModelScope.launch {
            requestBParams()
            _itemsFlow.value = prepareFreshList()
        }
    }

    /**
     * Replaces the bParams field on the IO dispatcher; thBParamName is set to null when the type
     * lookup finds nothing.
     */
    private suspend fun requestBParams() {
        withContext(Dispatchers.IO) {
            bParams = bParamRepo.getBParamsSmart(bParamsFilter).toMutableList()
            bParams.forEach { bParam ->
                bParam.thBParamName = thBParamRepo.getThBParam(bParam.thBParamId)?.name
            }
        }
    }

    /**
     * Gets body params items from [bParams] field. Forms list for rendering.
     */
    private suspend fun prepareFreshList(): List<Any> = withContext(Dispatchers.IO) {
        val itemList: MutableList<Any> = mutableListOf()

        // The filter always comes first, so the header sits at index 0 in every state.
        itemList.add(bParamsFilter)

        // An empty result yields exactly two items: the filter and a hint.
        if (bParams.isEmpty()) {
            itemList.add(HintItem())
        } else {
            // Only "byDate" and "byParam" group the list; null, "none" or any other value gives
            // the flat list.
            when (bParamsFilter.groupBy) {
                "byDate" -> addItemsGroupByDate(bParams, itemList)
                "byParam" -> addItemsGroupByParam(bParams, itemList)
                else -> addItemsNonGroup(bParams, itemList)
            }
        }
        itemList
    }

    private fun addItemsNonGroup(
        bParamList: MutableList<BParam>,
        itemList: MutableList<Any>,
    ) {
        // Sorts newest first in place; the list passed in is the bParams field, so the field
        // itself is reordered.
        bParamList.sortWith { bParam1: BParam, bParam2: BParam ->
            bParam2.fixDateTime.compareTo(bParam1.fixDateTime)
        }
        itemList.addAll(bParamList)
    }

    private fun addItemsGroupByDate(
        bParamList: MutableList<BParam>,
        itemList: MutableList<Any>,
    ) {
        bParamList.sortWith { bParam1: BParam, bParam2: BParam ->
            bParam2.fixDateTime.compareTo(bParam1.fixDateTime)
        }

        // Two records share a header only when their local yyyyMMdd strings match, e.g. 23:50 and
        // 00:10 the next day get separate headers.
        val sdf = SimpleDateFormat("yyyyMMdd")
        var prevDate: Date? = null
        for (bParam in bParamList) {
            val currentDate = Date(bParam.fixDateTime)
            if (prevDate == null || sdf.format(prevDate) != sdf.format(currentDate)) {
                // The header takes the time of the newest record of that day, which is also the
                // key used to look up the day's comment.
                itemList.add(TitleDateItem(
                    time = currentDate.time,
                    humanDate = localeRepo.toHumanDate(currentDate.time),
                    comment = fixDayRepo.getCommentByDate(currentDate.time)
                ))
                prevDate = currentDate
            }
            itemList.add(bParam)
        }
    }

    private fun addItemsGroupByParam(
        bParamList: MutableList<BParam>,
        itemList: MutableList<Any>,
    ) {
        // Orders by type id ascending, then newest first within each type, so equal ids end up
        // next to each other.
        bParamList.sortWith { bParam1: BParam, bParam2: BParam ->
            if (bParam1.thBParamId != bParam2.thBParamId) {
                bParam1.thBParamId.compareTo(bParam2.thBParamId)
            } else {
                bParam2.fixDateTime.compareTo(bParam1.fixDateTime)
            }
        }
        var prevThBParamId: Long? = null
        for (bParam in bParamList) {
            if (isNewGroup(prevThBParamId, bParam.thBParamId)) {
                prevThBParamId = bParam.thBParamId
                // The !! throws if the type id no longer resolves to a type.
                val thBParam = thBParamRepo.getThBParam(bParam.thBParamId)!!
                itemList.add(TitleBParamItem(thBParam))
            }
            itemList.add(bParam)
        }
    }

    /**
     * A group starts when exactly one id is null or both are non-null and differ, e.g. (null, 5)
     * and (3, 5) give true while (5, 5) and (null, null) give false.
     */
    private fun isNewGroup(lastThBParamId: Long?, currThBParamId: Long?): Boolean {
        return when {
            lastThBParamId == null && currThBParamId == null -> false
            lastThBParamId == null || currThBParamId == null -> true
            lastThBParamId != currThBParamId -> true
            else -> false
        }
    }

    /**
     * Launching lets non-suspending handlers emit; callers ignore the returned Job.
     */
    private fun command(command: Command): Job {
        return viewModelScope.launch {
            _commandFlow.emit(command)
        }
    }

    /**
     * Matches by equals, so the argument must equal the current entry, including its selected
     * flag, for the toggle to apply.
     */
    private fun toggleItem(bParam: BParam) {
        bParams = bParams.map {
            if (it == bParam) it.copy(selected = !it.selected) else it
        }.toMutableList()

        viewModelScope.launch {
            _itemsFlow.value = prepareFreshList()
        }

        // Counted from the new list right away, without waiting for the rebuild; deselecting the
        // last item leaves action mode non-null with amount 0, so taps open records again.
        val selectedItemsAmount = bParams.count { it.selected }
        _actionModeFlow.value = ActionModeData(
            amount = selectedItemsAmount,
            showEditButton = selectedItemsAmount == 1
        )
    }

    /**
     * The selection count and whether editing applies, where editing applies only to a count of
     * exactly 1.
     */
    data class ActionModeData(
        val amount: Int,
        val showEditButton: Boolean,
    )
}
