/*
 * Turns the stored workout history into a list for a screen, either flat or grouped by month,
 * year, program day or visual label, and handles selection, sharing, deletion, user binding and
 * statistics navigation. workoutItems is the source list. Every change to it, to the grouping or
 * to the repositories ends in updateItemsFlow, which rebuilds the groups and publishes a mixed
 * list of WorkoutGroup headers and WorkoutItem rows on itemsFlow. One-off UI actions are emitted
 * as Command values on commandFlow from viewModelScope coroutines. Workout and month changes in
 * the repositories are debounced and trigger a reload. The chosen grouping outlives the view model
 * through a companion field that is written in onCleared and read in init.
 */
package com.torlaria.gymup.feature.training.presentation.workouts

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.training.domain.entity.Month
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.getDescription
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.MonthRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.DeleteWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutContentAsTextUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.feature.training.presentation.workouts.model.GroupType
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutGroup
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.feature.training.presentation.workouts.model.yearMonth
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.feature.user.domain.isEnabled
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
import java.util.Calendar

class WorkoutsViewModel(
    private val resProvider: ResProvider,
    private val workoutRepo: WorkoutRepo,
    private val monthRepo: MonthRepo,
    private val appStatusProvider: AppStatusProvider,
    private val configProvider: ConfigProvider,
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val currentUserManager: CurrentUserManager,
    private val updateAllUseCase: UpdateAllUseCase,
    private val getTrainerModeUseCase: GetTrainerModeUseCase,
    private val getWorkoutContentAsTextUseCase: GetWorkoutContentAsTextUseCase,
    private val deleteWorkoutUseCase: DeleteWorkoutUseCase
) : BaseViewModel() {

    companion object {
        /**
         * Companion storage is shared by every instance in the process, so a recreated view model
         * starts with the grouping the previous one had when it was cleared; it starts as
         * BY_MONTH.
         */
        private var savedGroupType: GroupType? = GroupType.BY_MONTH
    }

    /**
     * amount is the number of selected rows; a null value in actionModeFlow means action mode is
     * off.
     */
    data class ActionModeData(
        val amount: Int,
        val showEditButton: Boolean,
        val showBindToUserButton: Boolean,
        val showBindToTrainerButton: Boolean
    )

    sealed class Command {
        data class NavigateToWorkoutAeScreen(val workoutId: Long?) : Command()
        data class NavigateToWorkoutScreen(val workoutId: Long) : Command()
        data class NavigateToStatScreen(val dayId: Long?, val startTime: Long?, val endTime: Long?) :
            Command()

        data class NavigateToUsersScreen(val selectionMode: Boolean) : Command()
        data class ShowCommentDialog(val prevComment: String?) : Command()
        data class ShowPopupMenu(val showCommentItem: Boolean, val showStatItem: Boolean) : Command()
        data class ShowDeleteDialog(val descriptions: List<String>) : Command()
        data class ShareContent(val content: String) : Command()
        data class ShowRestrictionDialog(val maxWorkoutsForSharing: Int) : Command()
        data object ShowHintDialog : Command()
    }

    /**
     * Holds each row's selection state; it is replaced with mapped copies rather than edited in
     * place.
     */
    private var workoutItems: List<WorkoutItem> = listOf()
    /**
     * A single Calendar is reused by toWorkoutItem and overwritten on each call.
     */
    private val calendar by lazy { Calendar.getInstance() }
    /**
     * The group that was last long-clicked; the comment and statistics menu actions work on it.
     */
    private var lastWorkoutGroup: WorkoutGroup? = null
    private var months: List<Month> = listOf()
    /**
     * The groups from the last rebuild; getGroupsWithItems reads it to keep each group's expand
     * state, and handleGroupClick edits it.
     */
    private var workoutGroups: List<WorkoutGroup> = listOf()
    /**
     * Keeps the selected workouts between the bind-to-user click and the user choice that arrives
     * in onUserSelected.
     */
    private var pendingWorkouts: List<Workout>? = null

    /**
     * Holds WorkoutGroup and WorkoutItem objects mixed together in display order.
     */
    private val _itemsFlow: MutableStateFlow<List<Any>> = MutableStateFlow(listOf())
    val itemsFlow: StateFlow<List<Any>> = _itemsFlow.asStateFlow()

    private val _groupTypeFlow: MutableStateFlow<GroupType?> = MutableStateFlow(null)
    val groupTypeFlow: StateFlow<GroupType?> = _groupTypeFlow.asStateFlow()

    private val _hintVisibleFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val hintVisibleFlow: StateFlow<Boolean> = _hintVisibleFlow.asStateFlow()

    private val _actionModeFlow: MutableStateFlow<ActionModeData?> = MutableStateFlow(null)
    val actionModeFlow: StateFlow<ActionModeData?> = _actionModeFlow.asStateFlow()

    /**
     * With no replay, a command emitted while nothing collects is dropped.
     */
    private val _commandFlow: MutableSharedFlow<Command> = MutableSharedFlow()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * The order matters: the group type must be set and both data sets loaded before
     * updateItemsFlow, and checkHintVisibility reads the itemsFlow value that updateItemsFlow has
     * just set.
     */
    init {
        _groupTypeFlow.value = savedGroupType
        requestWorkoutItems()
        requestMonthComments()
        updateItemsFlow()
        checkHintVisibility()
        listenEntityChange()
    }

    private fun listenEntityChange() {
        // A 500 ms debounce folds a burst of repository changes into one reload.
        workoutRepo.entityActionFlow
            .debounce(500)
            .onEach {
                requestWorkoutItems()
                updateItemsFlow()
                checkHintVisibility()
            }
            .launchIn(viewModelScope)
        monthRepo.listenMonthChange()
            .debounce(500)
            .onEach {
                requestMonthComments()
                updateItemsFlow()
            }
            .launchIn(viewModelScope)
    }

    private fun requestMonthComments() {
        months = monthRepo.getMonths()
    }

    private fun checkHintVisibility() {
        // itemsFlow is empty only when workoutItems is empty, because grouping adds at least one
        // header per workout, so the hint shows exactly when no workouts are listed.
        _hintVisibleFlow.value = itemsFlow.value.isEmpty()
    }

    override fun onCleared() {
        savedGroupType = groupTypeFlow.value
        super.onCleared()
    }

    fun onGroupTypeChanged(groupType: GroupType?) {
        _groupTypeFlow.value = groupType
        // A null group type gives the flat, ungrouped list.
        updateItemsFlow()
    }

    fun onAddClicked() {
        command(Command.NavigateToWorkoutScreen(Long.MIN_VALUE))
    }

    fun onGroupClicked(workoutGroup: WorkoutGroup) {
        handleGroupClick(workoutGroup)
    }

    fun onWorkoutClicked(workoutItem: WorkoutItem) {
        // While at least one row is selected, a click toggles selection instead of opening the
        // workout.
        if (actionModeFlow.value?.amount ?: 0 > 0) {
            toggleItem(workoutItem)
        } else {
            command(Command.NavigateToWorkoutScreen(workoutItem.workout.id))
        }
    }

    fun onWorkoutLongClicked(workoutItem: WorkoutItem) {
        toggleItem(workoutItem)
    }

    private fun toggleItem(workoutItem: WorkoutItem) {
        // Rows are matched by data-class equality, so the copy with the flipped flag replaces the
        // clicked row.
        workoutItems = workoutItems.map {
            if (it == workoutItem) it.copy(selected = !it.selected)
            else it
        }
        updateItemsFlow()

        val selectedItemsAmount = workoutItems.count { it.selected }

        val trainerModeOn = getTrainerModeUseCase.execute().isEnabled

        // ActionModeData is published even when the count drops to 0. Edit needs exactly one
        // selected row. Bind-to-trainer also needs a non-null user on the current user.
        _actionModeFlow.value = ActionModeData(
            amount = selectedItemsAmount,
            showEditButton = selectedItemsAmount == 1,
            showBindToUserButton = trainerModeOn,
            showBindToTrainerButton = trainerModeOn && currentUserManager.currentUser?.user != null
        )
    }

    fun onFabClicked() {
        command(Command.NavigateToWorkoutAeScreen(null))
    }

    private fun requestWorkoutItems() {
        // get all workouts exclude planned and used.
        workoutItems = workoutRepo.getWorkouts(
            null, null, null, null, false
        )
            .filter {
                workoutRepo.getWorkoutState(it) != WorkoutState.WORKOUT_PLANNED_AND_USED
            }
            .map { toWorkoutItem(it) }
    }

    /**
     * Builds the list from workoutItems and the current group type on every call.
     */
    private fun updateItemsFlow() {
        val resultItems: MutableList<Any> = mutableListOf()
        val groupType = groupTypeFlow.value
        if (workoutItems.isNotEmpty() && groupType != null) {
            workoutGroups = getGroupsWithItems(workoutItems, groupType)
            workoutGroups.forEach { group ->
                resultItems.add(group)
                // A group whose isExpandable is true is shown collapsed, as a header only. For
                // example, A(false, 2 rows) and B(true, 3 rows) give [A, a1, a2, B].
                if (!group.isExpandable) {
                    resultItems.addAll(group.workoutItems)
                }
            }
        } else {
            // Used when there are no workouts or no group type is set.
            resultItems.addAll(workoutItems)
        }
        _itemsFlow.value = resultItems
    }


    /**
     * Groups the rows by one key per group type and returns the groups in key order, with names,
     * month comments, colours and expand states.
     */
    private fun getGroupsWithItems(workoutItems: List<WorkoutItem>, groupType: GroupType):
            List<WorkoutGroup> {
        val items = mutableListOf<WorkoutGroup>()
        val keys = when (groupType) {
            GroupType.BY_MONTH -> {
                // The month and year keys are sorted newest first.
                workoutItems
                    .map { it.yearMonth }
                    .distinct()
                    .sortedByDescending { it }
            }
            GroupType.BY_YEAR -> {
                workoutItems
                    .map { it.year }
                    .distinct()
                    .sortedByDescending { it }
            }
            GroupType.BY_PROGRAM_DAY -> {
                // The descending sort puts null last; the stable sortedBy then moves null to the
                // front and keeps the rest descending, so [3, null, 7] becomes [null, 7, 3].
                workoutItems
                    .map { it.workout.dayId?.toInt() }
                    .distinct()
                    .sortedByDescending { it }
                    .sortedBy { it != null }
            }
            GroupType.BY_VISUAL_LABEL -> {
                // Label colours are not ordered beyond putting null first; the others keep the
                // order in which they first appear.
                workoutItems
                    .map { it.workout.color }
                    .distinct()
                    .sortedBy { it != null }
            }
        }

        keys.forEach { key ->
            // check all workouts in keyed group
            val keyedItems = workoutItems.filter {
                // This must pick the same key as the matching branch above, or rows would fall
                // into no group.
                val itemKey = when (groupType) {
                    GroupType.BY_MONTH -> it.yearMonth
                    GroupType.BY_YEAR -> it.year
                    GroupType.BY_PROGRAM_DAY -> it.workout.dayId?.toInt()
                    GroupType.BY_VISUAL_LABEL -> it.workout.color
                }
                (itemKey == key)
            }

            val groupName = when (groupType) {
                GroupType.BY_MONTH -> key?.let { getYearMonthForUserReading(it) }
                GroupType.BY_YEAR -> key?.toString()
                GroupType.BY_PROGRAM_DAY -> {
                    // The program day's group name is the landmark of the last row with that day.
                    workoutItems.lastOrNull { it.workout.dayId == key?.toLong() }?.workout?.landmark
                }
                GroupType.BY_VISUAL_LABEL -> if (key == null) null
                else resProvider.getStr(R.string.title_visualLabel)
            }

            val color = if (groupType == GroupType.BY_VISUAL_LABEL) key else null

            val comment = if (groupType == GroupType.BY_MONTH) {
                // A month comment matches when year * 100 + month equals the key.
                months.find { it.year * 100 + it.month == key }?.comment
            } else null


            // A null key, such as a workout with no day or no colour, gets Long.MIN_VALUE as its
            // group id.
            val id: Long = key?.toLong() ?: Long.MIN_VALUE

            // check if group was already expandable
            val wasExpandable = workoutGroups.find { it.id == id && it.type == groupType }
                ?.isExpandable
                ?: (keys.size != 1)

            items.add(
                WorkoutGroup(
                    id = id,
                    type = groupType,
                    name = groupName ?: resProvider.getStr(R.string.msg_notSet),
                    comment = comment,
                    isExpandable = wasExpandable,
                    workoutItems = keyedItems,
                    color = color
                )
            )
        }
        return items
    }

    /**
     * Only workoutGroups is edited here. The flipped state survives the rebuild in updateItemsFlow
     * because getGroupsWithItems reads it back as wasExpandable.
     */
    private fun handleGroupClick(clickedGroup: WorkoutGroup) {
        // Update the expandable state of clickedGroup and create a new list using map
        workoutGroups = workoutGroups.map { group ->
            if (group.id == clickedGroup.id) {
                group.copy(isExpandable = !group.isExpandable) //invert expandable state
            } else {
                group
            }
        }
        updateItemsFlow()
    }

    /**
     * Each command starts its own coroutine, so callers never suspend.
     */
    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    fun onShowAllStatClicked() {
        command(Command.NavigateToStatScreen(null, null, null))
    }

    private fun toWorkoutItem(w: Workout): WorkoutItem {
        calendar.timeInMillis = w.startDateTime
        return WorkoutItem(
            workout = w,
            year = calendar[Calendar.YEAR],
            month = calendar[Calendar.MONTH] + 1
        )
    }

    fun onGroupLongClicked(workoutGroup: WorkoutGroup) {
        // Visual-label groups have no popup menu.
        val forComment = workoutGroup.type in listOf(
            GroupType.BY_MONTH, GroupType.BY_YEAR, GroupType.BY_PROGRAM_DAY
        )
        if (!forComment) {
            return
        }

        lastWorkoutGroup = workoutGroup
        val forStat = groupTypeFlow.value in listOf(
            GroupType.BY_MONTH, GroupType.BY_YEAR, GroupType.BY_PROGRAM_DAY
        )
        // Only month groups offer a comment item, since comments are stored per year and month.
        command(
            Command.ShowPopupMenu(
                showCommentItem = groupTypeFlow.value == GroupType.BY_MONTH,
                showStatItem = forStat
            )
        )
    }

    fun onMenuCommentClicked() {
        command(Command.ShowCommentDialog(prevComment = lastWorkoutGroup?.comment))
    }

    /**
     * Turns the remembered group's id back into a time range or a day id and opens statistics for
     * it.
     */
    fun onMenuStatClicked() {
        val workoutGroup = lastWorkoutGroup ?: return
        var year: Int
        var month = 0
        var startTime: Long? = null
        var endTime: Long? = null
        var dayId: Long? = null

        when (groupTypeFlow.value) {
            GroupType.BY_MONTH -> {
                // The month group id is year * 100 + month; 123405 gives year 1234 and month 5.
                year = (workoutGroup.id / 100).toInt()
                month = (workoutGroup.id - year * 100).toInt()
                val cldr = Calendar.getInstance()
                cldr.set(year, month - 1, 1, 0, 0, 0)
                startTime = cldr.timeInMillis
                // The calendar already sits on the first day of the month, so getActualMaximum
                // returns that month's length (28 to 31), and the end time is the last second of
                // that day.
                cldr.set(year, month - 1, cldr.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59)
                endTime = cldr.timeInMillis
            }
            GroupType.BY_YEAR -> {
                year = workoutGroup.id.toInt()
                val cldr = Calendar.getInstance()
                cldr.set(year, 0, 1, 0, 0, 0)
                startTime = cldr.timeInMillis
                // The calendar is on January 1 when getActualMaximum is read, so it returns 31,
                // which is also the length of December.
                cldr.set(year, 11, cldr.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59)
                endTime = cldr.timeInMillis
            }
            GroupType.BY_PROGRAM_DAY -> dayId = workoutGroup.id
            else -> return
        }
        command(Command.NavigateToStatScreen(dayId, startTime, endTime))
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    /**
     * The group id is read as year * 100 + month; only month groups show the comment item that
     * leads here.
     */
    fun onCommentEntered(comment: String?) {
        lastWorkoutGroup?.let {
            val yearMonth = it.id.toInt()
            val year = yearMonth / 100
            val month = yearMonth - year * 100
            monthRepo.saveComment(year, month, comment)
        }
    }

    fun onActionModeDestroyed() {
        // Clears every selection and ends action mode.
        workoutItems = workoutItems.map {
            if (it.selected) it.copy(selected = false)
            else it
        }
        updateItemsFlow()
        _actionModeFlow.value = null
    }

    fun onActionModeEditClicked() {
        val selectedWorkoutItem = workoutItems.find { it.selected }
        // Takes the first selected row; with none selected the id is null.
        command(Command.NavigateToWorkoutAeScreen(selectedWorkoutItem?.workout?.id))
        _actionModeFlow.value = null
    }

    fun onActionModeDeleteClicked() {
        val descriptions = workoutItems
            .filter { it.selected }
            .map { it.workout.getDescription(resProvider) }
        command(Command.ShowDeleteDialog(descriptions))
    }

    fun onActionModeShareClicked() {
        // Without full access, sharing is allowed only up to the configured count; nothing happens
        // if action mode is already off.
        if (appStatusProvider.isFullAccess()) {
            shareContentOfSelectedWorkouts()
        } else {
            actionModeFlow.value?.let { actionModeData ->
                val maxWorkoutsForSharing = configProvider.config.maxWorkoutsForSharing
                if (actionModeData.amount > maxWorkoutsForSharing) {
                    command(Command.ShowRestrictionDialog(maxWorkoutsForSharing.toInt()))
                } else {
                    shareContentOfSelectedWorkouts()
                }
            }
        }
    }

    /**
     * Deletes the selected workouts, then reloads the list.
     */
    fun onDeleteApproved() {
        var needUpdateActiveWorkout = false
        workoutItems.forEach {
            if (it.selected) {
                deleteWorkoutUseCase(it.workout)
                // If the active workout was among those deleted, a single updateAll runs after the
                // loop.
                if (activeWorkoutManager.activeWorkout?.id == it.workout.id) {
                    needUpdateActiveWorkout = true
                }
            }
        }
        if (needUpdateActiveWorkout) {
            updateAllUseCase.executeAsync("delete active workout")
        }
        requestWorkoutItems()
        updateItemsFlow()
        _actionModeFlow.value = null
    }

    private fun shareContentOfSelectedWorkouts() {
        // Each workout's text is followed by a separator line, and the text ends with an https
        // link to the configured host.
        val content = workoutItems
            .filter { it.selected }
            .fold(StringBuilder()) { acc, workoutItem ->
                acc.append(getWorkoutContentAsTextUseCase(workoutItem.workout)).append("\n\n---\n")
            }
            .append("https://").append(configProvider.config.host)
            .toString()
        command(Command.ShareContent(content))
        _actionModeFlow.value = null
    }

    fun onActionModeBindToUserClicked() {
        // The workouts are bound only after a user is picked on the users screen, which leads to
        // onUserSelected.
        pendingWorkouts = workoutItems
            .filter { it.selected }
            .map { it.workout }
        command(Command.NavigateToUsersScreen(true))
    }

    fun onUserSelected(userId: Long) {
        bindPendingWorkoutsToUser(userId)
    }

    fun onActionModeBindToTrainerClicked() {
        pendingWorkouts = workoutItems
            .filter { it.selected }
            .map { it.workout }
        // A null userId is passed here, so binding runs at once with no user screen.
        bindPendingWorkoutsToUser(null)
    }

    /**
     * Sets and saves userId on each pending workout, then clears the pending list so it is not
     * bound twice.
     */
    private fun bindPendingWorkoutsToUser(userId: Long?) {
        pendingWorkouts?.forEach {
            it.userId = userId
            workoutRepo.saveWorkout(it)
        }
        pendingWorkouts = null

        // The list is rebuilt from the in-memory workoutItems, whose Workout objects were changed
        // in place above.
        updateItemsFlow()
    }


    /**
     * Returns null for a month outside 1 to 12, which makes the caller fall back to the not-set
     * title.
     */
    private fun getYearMonthForUserReading(yearMonth: Int): String? {
        val year = (yearMonth / 100)
        val month = yearMonth - year * 100
        val monthReadable = when (month) {
            1 -> resProvider.getStr(R.string.month_january_title)
            2 -> resProvider.getStr(R.string.month_february_title)
            3 -> resProvider.getStr(R.string.month_march_title)
            4 -> resProvider.getStr(R.string.month_april_title)
            5 -> resProvider.getStr(R.string.month_may_title)
            6 -> resProvider.getStr(R.string.month_june_title)
            7 -> resProvider.getStr(R.string.month_july_title)
            8 -> resProvider.getStr(R.string.month_august_title)
            9 -> resProvider.getStr(R.string.month_september_title)
            10 -> resProvider.getStr(R.string.month_october_title)
            11 -> resProvider.getStr(R.string.month_november_title)
            12 -> resProvider.getStr(R.string.month_december_title)
            else -> return null
        }
        return "$monthReadable $year"
    }
}
