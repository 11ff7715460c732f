/*
 * Loads body photos through the repo using a persisted filter and turns them into one flat list
 * for the screen. That list holds the filter header, then either a hint or photos with date or
 * pose titles, and it is exposed through StateFlows next to a subtitle and the action-mode state.
 * Each filter change is saved, then photos are reloaded on IO and the list is rebuilt. Selection
 * lives as flags on copies of the photos in bPhotos, and toggling one rebuilds the list without
 * reloading. One-off UI actions go out as Command values on a shared flow, and pendingDateType and
 * timeMs carry a dialog's context until its result listener runs, so the matching click method
 * must run first.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import android.view.View
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.feature.bphoto.domain.TitleBPoseItem
import com.torlaria.gymup.feature.bphoto.domain.TitleDateItem
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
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
import kotlinx.coroutines.flow.update
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A body photos screen displays filtered list of [BPhoto], allows to delete it and grouping them.
 */
class BPhotosViewModel(
    val thBPoseId: Long?,
    private val bPhotoRepo: BPhotoRepo,
    private val fixDayRepo: FixDayRepo,
    private val thBPoseRepo: ThBPoseRepo,
    private val localeManager: LocaleManager,
    private val resProvider: ResProvider
) : BaseViewModel() {

    /**
     * Says which filter bound the next onDateSelectedInDialog writes to.
     */
    enum class PendingDateType {
        START_DATE, END_DATE
    }

    /**
     * Null until onStartDateClicked or onEndDateClicked runs, and a date picked while null is
     * ignored. It is never reset, so a later date result goes to the last chosen bound.
     */
    private var pendingDateType: PendingDateType? = null
    /* timeMs to which the user clicked "add comment". */
    private var timeMs: Long? = null

    private val _subtitleFlow = MutableStateFlow<String?>(null)
    val subtitleFlow: StateFlow<String?> = _subtitleFlow.asStateFlow()
    /**
     * Mixed item types: a BPhotosFilter first, then a HintItem or BPhoto entries that may be
     * preceded by TitleDateItem or TitleBPoseItem headers.
     */
    private val _itemsFlow = MutableStateFlow<List<Any>>(emptyList())
    val itemsFlow: StateFlow<List<Any>> = _itemsFlow.asStateFlow()
    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow: StateFlow<ActionModeData?> = _actionModeFlow.asStateFlow()
    /**
     * With no replay, a command emitted while nothing collects is dropped.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /* current filter */
    private var bPhotosFilter = bPhotoRepo.getSavedFilter()
    /**
     * Loaded photos with their selection flags; toggleItem and onActionModeDestroyed replace the
     * list with copies instead of changing entries.
     */
    private var bPhotos: MutableList<BPhoto> = mutableListOf()

    /**
     * A pose id passed in overrides the saved filter's pose and forces date grouping; this changes
     * the filter object in place and is not passed to saveFilter here.
     */
    init {
        thBPoseId?.let {
            bPhotosFilter.thBPoseId = it
            bPhotosFilter.groupBy = "byDate"
        }
        // Null when there is no pose id or the repo finds no pose.
        _subtitleFlow.update {
            thBPoseId?.let { thBPoseRepo.getThBPose(it)?.name }
        }
        requestBPhotosAndUpdateFlow()

        // Debouncing by 500 ms makes a burst of repo changes cause one reload; the collection
        // lasts as long as viewModelScope.
        bPhotoRepo.listenBPhotoChange()
            .debounce(500)
            .onEach { requestBPhotosAndUpdateFlow() }
            .launchIn(viewModelScope)
    }

    fun onAddBPhotoClicked() {
        // Pre-fills the new photo with the filter's pose, which may be null.
        command(Command.NavigateToBPhotoScreen(bPhotoId = null, thBPoseId = bPhotosFilter.thBPoseId, fixTime = null))
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    fun onCommentEntered(comment: String?) {
        // Does nothing until onAddCommentToDateClicked has stored a date. timeMs is not cleared,
        // so later calls write to the same date. The list is rebuilt without reloading photos, so
        // the date titles pick up the new comment.
        timeMs?.let {
            fixDayRepo.setCommentForDate(it, comment)
            viewModelScope.launch { _itemsFlow.update { prepareFreshList() } }
        }
    }

    fun onAddCommentToDateClicked(comment: String?, timeMs: Long) {
        // Kept for onCommentEntered, which runs when the comment dialog returns.
        this.timeMs = timeMs
        command(Command.ShowCommentDialog(comment))
    }

    fun onAddBPhotoToDateClicked(timeMs: Long) {
        command(Command.NavigateToBPhotoScreen(bPhotoId = null, thBPoseId = null, fixTime = timeMs))
    }

    fun onAddByThBPoseClicked(thBPoseId: Long) {
        command(Command.NavigateToBPhotoScreen(bPhotoId = null, thBPoseId = thBPoseId, fixTime = null))
    }

    fun onBPhotoClicked(bPhoto: BPhoto) {
        // While any photo is selected, a tap toggles selection instead of opening the viewer.
        // Otherwise the viewer gets the ids of the run of photos around the tapped one: for items
        // [filter, title, p1, p2, title, p3], tapping p2 sends [p1, p2] and position 1.
        if ((actionModeFlow.value?.amount ?: 0) > 0) {
            toggleItem(bPhoto)
        } else {
            // get bphoto list inside bphoto's section and find position
            val photosInSection = getAllBPhotosInSection(bPhoto)
            val bPhotoIds = photosInSection.map { it.id }
            val posInSection = bPhotoIds.indexOf(bPhoto.id)
            command(Command.NavigateToBPhotoViewScreen(bPhotoIds, posInSection))
        }
    }

    fun onBPhotoLongClicked(bPhoto: BPhoto) {
        toggleItem(bPhoto)
    }

    /** Open editing an only one selected photo. */
    fun onActionModeEditClicked() {
        // If nothing is selected, the id is null. The edit button is only offered when exactly one
        // photo is selected, as set in toggleItem.
        val selectedPhoto = bPhotos.firstOrNull { it.selected }
        command(Command.NavigateToBPhotoScreen(bPhotoId = selectedPhoto?.id, thBPoseId = null, fixTime =  null))
        _actionModeFlow.update { null }
    }

    fun onActionModeDeleteClicked() {
        // One date string per selected photo, in bPhotos order.
        val datesStr = bPhotos.filter { it.selected }.map { resProvider.toHumanDate(it.fixDateTime) }
        command(Command.ShowDeleteDialog(datesStr))
    }

    fun onActionModeDestroyed() {
        // Clears every selection by copying; the list is rebuilt from the existing photos without
        // a reload.
        bPhotos = bPhotos.map {
            if (it.selected)
                it.copy(selected = false)
            else
                it
        }.toMutableList()
        viewModelScope.launch { _itemsFlow.update { prepareFreshList() } }
        _actionModeFlow.update { null }
    }

    /** Listener for DeleteDialog. */
    fun onDeleteApproved() {
        // Each selected photo is deleted one at a time on the calling thread before the reload;
        // the repo change listener may start another reload after its debounce.
        bPhotos.forEach { photo ->
            if (photo.selected) {
                bPhotoRepo.deleteBPhoto(photo)
            }
        }
        requestBPhotosAndUpdateFlow()
        _actionModeFlow.update { null }
    }

    /**
     * Request bphotos from repo, fill bPhotos list. Doesn't update itemsFlow.
     */
    private suspend fun requestBPhotos() {
        // bPhotos is replaced as a whole on IO, then each photo gets its pose name, or null when
        // it has no pose id or the pose is not found.
        withContext(Dispatchers.IO) {
            bPhotos = bPhotoRepo.getAllBPhotos(bPhotosFilter).toMutableList()

            // set name associated with thBPose inside photo
            bPhotos.forEach {
                it.thBPoseName = it.thBPoseId?.let { thBPoseRepo.getThBPose(it) }?.name
            }
        }
    }

    /**
     * Prepare fresh list of items. Supposed to be called as result of
     * viewModel's filter change, make action mode changes. Doesn't update itemsFlow.
     * @return fresh list of items
     */
    private suspend fun prepareFreshList(): List<Any> = withContext(Dispatchers.IO) {
        val itemList = mutableListOf<Any>()
        // The filter is always the first item, so the filter header shows even when there are no
        // photos.
        itemList.add(bPhotosFilter)

        // no bphotos
        if (bPhotos.isEmpty()) {
            itemList.add(HintItem())
            return@withContext itemList
        }

        // with bphotos
        when (bPhotosFilter.groupBy) {
            "byDate" -> {
                addItemsGroupByDate(bPhotos, itemList)
            }
            "byPose" -> {
                addItemsGroupByPose(bPhotos, itemList)
            }
            else -> { // "none"
                addItemsNonGroup(bPhotos, itemList)
            }
        }

        return@withContext itemList
    }

    private fun addItemsNonGroup(bPhotoList: MutableList<BPhoto>, itemList: MutableList<Any>) {
        // Newest first by fixDateTime.
        val sortedList = bPhotoList.sortedWith { o1: BPhoto, o2: BPhoto ->
            o2.fixDateTime.compareTo(o1.fixDateTime)
        }
        itemList.addAll(sortedList)
    }

    private fun addItemsGroupByDate(bPhotoList: MutableList<BPhoto>, itemList: MutableList<Any>) {
        val sortedList = bPhotoList.sortedWith { o1: BPhoto, o2: BPhoto ->
            o2.fixDateTime.compareTo(o1.fixDateTime)
        }
        // Days are compared as yyyyMMdd strings in the default time zone. With newest-first order,
        // all photos of one day follow a single title: photos at 20:00 and 09:00 on one day share
        // a title, and a photo from the day before starts a new one.
        val df = SimpleDateFormat("yyyyMMdd")
        var lastDate: Date? = null
        sortedList.forEach { bPhoto: BPhoto ->
            val currentDate = Date(bPhoto.fixDateTime)
            if (lastDate == null || df.format(lastDate!!) != df.format(currentDate)) {
                // The title takes its time from the day's latest photo, and the comment is looked
                // up with that time.
                itemList.add(
                    TitleDateItem(
                        currentDate.time,
                        localeManager.toHumanDate(currentDate.time),
                        fixDayRepo.getCommentByDate(currentDate.time),
                    )
                )
                lastDate = currentDate
            }
            itemList.add(bPhoto)
        }
    }

    private fun addItemsGroupByPose(bPhotoList: MutableList<BPhoto>, itemList: MutableList<Any>) {
        // Photos with a pose come before those without, poses in ascending id, and the newest come
        // first within a pose or among poseless photos. For (pose 2, t5), (none, t9), (pose 1,
        // t3), the order is pose 1, pose 2, none.
        val sortedList = bPhotoList.sortedWith { o1: BPhoto, o2: BPhoto ->
            if (o1.thBPoseId != null && o2.thBPoseId != null) {
                if (o1.thBPoseId != o2.thBPoseId) {
                    return@sortedWith o1.thBPoseId!!.compareTo(
                        o2.thBPoseId!!
                    )
                }
            } else if (o1.thBPoseId != null) {
                return@sortedWith -1
            } else if (o2.thBPoseId != null) {
                return@sortedWith 1
            }
            o2.fixDateTime.compareTo(o1.fixDateTime)
        }
        // Titles are only added for non-null pose ids, so the poseless photos at the tail get no
        // header.
        var lastThPoseId: Long? = null
        sortedList.forEach { bPhoto: BPhoto ->
            if (isNewGroup(lastThPoseId, bPhoto.thBPoseId)) {
                lastThPoseId = bPhoto.thBPoseId
                bPhoto.thBPoseId?.let {
                    // getThBPose may return null, which is passed as is to TitleBPoseItem.
                    itemList.add(TitleBPoseItem(thBPoseRepo.getThBPose(it)))
                }
            }
            itemList.add(bPhoto)
        }
    }

    /**
     * Null and non-null count as different, so moving from a pose to the poseless tail is a new
     * group but adds no title; two nulls never are.
     */
    private fun isNewGroup(lastThBPoseId: Long?, currThBPoseId: Long?): Boolean {
        if (lastThBPoseId == null && currThBPoseId == null)
            return false
        if (lastThBPoseId != null && currThBPoseId != null) {
            return (lastThBPoseId != currThBPoseId)
        }
        // one is null, another is not null
        return true
    }

    /**
     * Each command is emitted in its own coroutine, so the caller returns before it is collected.
     */
    private fun command(command: Command): Job = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    /**
     * Return already filled ArrayList of [BPhoto] of one day by position in that section.
     * @param bPhoto inside of section, that method returns from
     * @return all photos from this section (or only current photo if items doesn't contains other photo in this section)
     */
    private fun getAllBPhotosInSection(bPhoto: BPhoto): List<BPhoto> {
        // Works on the last emitted list and finds the photo by equality. It walks left and right
        // while items are BPhoto, so headers and the filter item bound the section; with no
        // grouping, all photos form one section.
        val items = itemsFlow.value
        val leftIndex = items.indexOf(bPhoto)
        var rightIndex = leftIndex

        // define index of first item
        var first = leftIndex - 1
        while (-1 < first && items[first] is BPhoto)
            first--
        first++

        // define right index
        val count = items.size
        var last = leftIndex + 1
        while (last < count && items[last] is BPhoto) {
            rightIndex = last
            last++
        }


        // fill all objects inside of first and last indexes
        val list: MutableList<BPhoto> = mutableListOf()
        // Inclusive range, from the first photo of the run to the last.
        for (i in first..rightIndex) {
            list.add(items[i] as BPhoto)
        }
        return list
    }

    private fun toggleItem(bPhoto: BPhoto) {
        // Matches by BPhoto equality. Action mode is updated at once, while the list rebuild runs
        // in its own coroutine; amount can be 0, which still gives non-null ActionModeData.
        bPhotos = bPhotos.map {
            if (it == bPhoto)
                it.copy(selected = !it.selected)
            else
                it
        }.toMutableList()

        viewModelScope.launch { _itemsFlow.update { prepareFreshList() } }

        val amount = bPhotos.count { it.selected }
        _actionModeFlow.update { _ -> ActionModeData(amount, showEditButton = (amount == 1)) }
    }

    /**
     * Requests bphotos and updates itemsFlow with a fresh list of items.
     */
    private fun requestBPhotosAndUpdateFlow() {
        // Reload and rebuild share one coroutine, so the list is built from freshly loaded photos.
        viewModelScope.launch {
            requestBPhotos()
            _itemsFlow.update { prepareFreshList() }
        }
    }


    /** ********* Filter Section Listeners ***********/

    fun onClearDatesClicked() {
        // Has the same effect as onDatesTypeClearedInDialog.
        bPhotosFilter = bPhotosFilter.copy(datesType = null)
        onFilterChanged()
    }

    fun onPeriodClicked() {
        command(Command.ShowChooseDatesTypeDialog(bPhotosFilter.datesType))
    }

    fun onStartDateClicked() {
        // Set before the dialog opens, so its result is written to the start bound.
        pendingDateType = PendingDateType.START_DATE
        command(Command.ShowChooseDateDialog(bPhotosFilter.customStartTime))
    }

    fun onEndDateClicked() {
        pendingDateType = PendingDateType.END_DATE
        command(Command.ShowChooseDateDialog(bPhotosFilter.customEndTime))
    }

    fun onGroupTypeClicked() {
        command(Command.ShowGroupingTypeDialog(bPhotosFilter.groupBy))
    }

    fun onClearGroupingClicked() {
        bPhotosFilter = bPhotosFilter.copy(groupBy = "none")
        onFilterChanged()
    }

    fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem) {
        command(Command.ShowTitleMorePopupMenu(v, titleDateItem))
    }


    /** ********* Filter Dialogs Listeners ***********/

    /** Listener for pressing in ChooseDatesTypeDialog. */
    fun onDatesTypeSelectedInDialog(dateType: String?) {
        bPhotosFilter = bPhotosFilter.copy(datesType = dateType)
        onFilterChanged()
    }

    /** Listener for clearing the dates type in ChooseDatesTypeDialog. */
    fun onDatesTypeClearedInDialog() {
        bPhotosFilter = bPhotosFilter.copy(datesType = null)
        onFilterChanged()
    }

    /** Listener for ChooseDateDialog.
     * @param monthOfYear in range [0..11]
     */
    fun onDateSelectedInDialog(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Builds the local start of the picked day. monthOfYear goes straight to Calendar.MONTH,
        // which counts from 0 for January.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, monthOfYear)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        // Without a pending type, the picked date is dropped.
        pendingDateType?.let {
            bPhotosFilter = when (it) {
                PendingDateType.START_DATE -> bPhotosFilter.copy(customStartTime = calendar.timeInMillis)
                PendingDateType.END_DATE -> bPhotosFilter.copy(customEndTime = calendar.timeInMillis)
            }
            onFilterChanged()
        }
    }

    /** Listener for GroupingTypeDialog. */
    fun onGroupTypeSelectedInDialog(groupType: String?) {
        bPhotosFilter = bPhotosFilter.copy(groupBy = groupType)
        onFilterChanged()
    }

    private fun onFilterChanged() {
        // Every filter change is saved before the reload, so the next getSavedFilter returns it.
        bPhotoRepo.saveFilter(bPhotosFilter)
        requestBPhotosAndUpdateFlow()
    }


    /* Models */

    data class ActionModeData(
        val amount: Int,
        val showEditButton: Boolean
    )

    /**
     * One-off actions for the screen, delivered through commandFlow.
     */
    sealed class Command {
        data class NavigateToBPhotoViewScreen(
            val bPhotoIds: List<Long>,
            val posInSection: Int
        ) : Command()

        /**
         * Callers pass a null bPhotoId when adding, and thBPoseId or fixTime to pre-fill pose or
         * time.
         */
        data class NavigateToBPhotoScreen(
            val bPhotoId: Long?,
            val thBPoseId: Long?,
            val fixTime: Long?
        ) : Command()

        data object ShowHintDialog : Command()

        data class ShowCommentDialog(val comment: String?) : Command()
        data class ShowChooseDatesTypeDialog(val datesType: String?) : Command()
        data class ShowGroupingTypeDialog(val groupBy: String?) : Command()
        data class ShowChooseDateDialog(val currentDateTime: Long?) : Command()
        data class ShowDeleteDialog(val descriptions: List<String>) : Command()

        /**
         * Carries the clicked view together with the date title it belongs to.
         */
        data class ShowTitleMorePopupMenu(
            val v: View,
            val titleDateItem: TitleDateItem
        ) : Command()
    }
}
