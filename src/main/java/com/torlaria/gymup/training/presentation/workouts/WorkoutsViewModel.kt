/*
 * Backs the workouts list screen. It loads workouts from WorkoutRepo, drops those in the
 * WORKOUT_PLANNED_AND_USED state, and tags each with its calendar year and month. It then flattens
 * them, optionally grouped by month, year, program day or visual label, into one list of headers
 * and items published through itemsFlow. One-off UI actions such as navigation, dialogs and
 * sharing go out through commandFlow. Selection state lives in workoutItems and drives
 * actionModeFlow. Debounced change listeners on workouts and months rebuild the list.
 */
package com.torlaria.gymup.training.presentation.workouts

import android.content.res.Resources

import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.training.domain.entity.Month
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.getDescription
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.MonthRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.training.presentation.workouts.model.GroupType
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutGroup
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.training.presentation.workouts.model.yearMonth
import com.torlaria.gymup.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.user.domain.isEnabled
import com.torlaria.gymup.user.domain.UserRepo

import java.util.Calendar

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

class WorkoutsViewModel(
    private val resRepo: ResRepo,
    private val workoutRepo: WorkoutRepo,
    private val monthRepo: MonthRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val configRepo: ConfigRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val userRepo: UserRepo,
    private val updateAllUseCase: UpdateAllUseCase,
    private val getTrainerModeUseCase: GetTrainerModeUseCase
) : BaseViewModel() {

    /**
     * Kept in the companion so the chosen grouping outlives a single view model instance. It is
     * read in init and written back in onCleared, and starts as BY_MONTH.
     */
    companion object {
        // is saved for non-persistent period
        private var savedGroupType: GroupType? = GroupType.BY_MONTH
    }

    /**
     * One-shot events for the screen, sent through command() and commandFlow rather than held as
     * state.
     */
    sealed class Command {
        data class NavigateToWorkoutScreen(val workoutId: Long) : Command()
        data class NavigateToWorkoutAeScreen(val workoutId: Long?) : Command()
        data class NavigateToUsersScreen(val selectionMode: Boolean) : Command()
        data class NavigateToStatScreen(
            val dayId: Long?,
            val startTime: Long?,
            val endTime: Long?
        ) : Command()

        data class ShareContent(val content: String) : Command()
        data class ShowPopupMenu(
            val showCommentItem: Boolean,
            val showStatItem: Boolean
        ) : Command()

        data class ShowCommentDialog(val prevComment: String?) : Command()
        data class ShowDeleteDialog(val descriptions: List<String>) : Command()
        data object ShowHintDialog : Command()
        data class ShowRestrictionDialog(val maxWorkoutsForSharing: Int) : Command()
    }

    /**
     * Toolbar state while workouts are selected; amount is the number of selected items.
     */
    data class ActionModeData(
        val amount: Int,
        val showEditButton: Boolean,
        val showBindToUserButton: Boolean,
        val showBindToTrainerButton: Boolean
    )

    /**
     * last selected *workout group*
     * */
    private var lastWorkoutGroup: WorkoutGroup? = null

    /**
     * workouts *wait* while user *choose* user for action requiring this
     * */
    private var pendingWorkouts: List<Workout>? = null

    //
    // PUBLIC PROPERTIES
    //
    private val _itemsFlow = MutableStateFlow<List<Any>>(emptyList())
    /**
     * Holds a mix of WorkoutGroup headers and WorkoutItem rows, hence the element type Any.
     */
    val itemsFlow = _itemsFlow.asStateFlow()

    private val _groupTypeFlow = MutableStateFlow<GroupType?>(null)
    val groupTypeFlow = _groupTypeFlow.asStateFlow()

    private val _hintVisibleFlow = MutableStateFlow(false)
    val hintVisibleFlow = _hintVisibleFlow.asStateFlow()

    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow = _actionModeFlow.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and a
     * command emitted while nothing collects is dropped.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    //
    // PRIVATE PROPERTIES
    //
    private var workoutItems: List<WorkoutItem> = emptyList()
    /**
     * One shared instance; toWorkoutItem overwrites its time for every workout, so its fields only
     * mean something right after that assignment.
     */
    private val calendar by lazy { Calendar.getInstance() }
    private var months: List<Month> = emptyList()
    private var workoutGroups: List<WorkoutGroup> = emptyList()

    /**
     * Order matters: the group type must be set and both workouts and months loaded before
     * updateItemsFlow, and checkHintVisibility reads itemsFlow, so it must run after the list is
     * built.
     */
    init {
        _groupTypeFlow.value = savedGroupType

        requestWorkoutItems()
        requestMonthComments()
        updateItemsFlow()
        checkHintVisibility()

        // Debouncing by 500 ms turns a burst of workout changes into a single reload and rebuild.
        workoutRepo.listenWorkoutChange().debounce(500).onEach {
            requestWorkoutItems()
            updateItemsFlow()
            checkHintVisibility()
        }.launchIn(viewModelScope)

        // A month change only refreshes the comments; the workout list itself is not reloaded.
        monthRepo.listenMonthChange().debounce(500).onEach {
            requestMonthComments()
            updateItemsFlow()
        }.launchIn(viewModelScope)
    }

    /**
     * Named arguments are evaluated in written order, so the year argument sets the calendar time
     * before month is read. Calendar months are zero-based: a March start gives MONTH 2, stored as
     * 3.
     */
    private fun toWorkoutItem(workout: Workout): WorkoutItem {
        return WorkoutItem(
            workout,
            year = calendar.apply { timeInMillis = workout.startDateTime }.get(Calendar.YEAR),
            month = calendar.get(Calendar.MONTH) + 1
        )
    }

    private fun requestMonthComments() {
        months = monthRepo.getMonths()
    }

    private fun checkHintVisibility() {
        // Group headers exist only when there are workout items, so an empty list means there are
        // no workouts at all.
        _hintVisibleFlow.value = itemsFlow.value.isEmpty()
    }

    override fun onCleared() {
        savedGroupType = groupTypeFlow.value
        super.onCleared()
    }

    fun onGroupTypeChanged(groupType: GroupType) {
        _groupTypeFlow.value = groupType
        updateItemsFlow()
    }

    fun onAddClicked() {
        command(Command.NavigateToWorkoutScreen(Long.MIN_VALUE))
    }

    fun onGroupClicked(workoutGroup: WorkoutGroup) {
        handleGroupClick(workoutGroup)
    }

    fun onWorkoutClicked(workoutItem: WorkoutItem) {
        // A missing ActionModeData counts as -1, so a tap opens the workout. Once at least one
        // item is selected, taps toggle selection instead.
        if ((actionModeFlow.value?.amount?:-1) > 0) {
            toggleItem(workoutItem)
        } else {
            command(Command.NavigateToWorkoutScreen(workoutItem.workout.id))
        }
    }
    fun onWorkoutLongClicked(workoutItem: WorkoutItem) {
        toggleItem(workoutItem)
    }

    /**
     * Matches by data class equality and flips that item's flag. ActionModeData is then rebuilt,
     * even when the count falls to 0, which keeps the flow non-null with amount 0.
     */
    private fun toggleItem(workoutItem: WorkoutItem) {
        workoutItems = workoutItems.map {
            if (it == workoutItem) {
                it.copy(selected = !it.selected)
            } else {
                it
            }
        }
        updateItemsFlow()
        val itemsAmount = workoutItems.count { it.selected }
        val showBindToUserButton = getTrainerModeUseCase.execute().isEnabled()
        // The trainer button needs trainer mode and a current user whose user field is non-null.
        val showBindToTrainerButton = showBindToUserButton && userRepo.getCurrentUser()?.user != null
        _actionModeFlow.value = ActionModeData(
            amount = itemsAmount,
            showEditButton = itemsAmount == 1,
            showBindToUserButton = showBindToUserButton,
            showBindToTrainerButton = showBindToTrainerButton
        )
    }

    fun onFabClicked() {
        command(Command.NavigateToWorkoutAeScreen(null))
    }

    /**
     * Get workout items from [workoutRepo] into [workoutItems]
     * */
    private fun requestWorkoutItems() {
        // Workouts whose state is WORKOUT_PLANNED_AND_USED never enter the list.
        val workouts = workoutRepo.getWorkouts(
            withReplacement = false
        ).filterNot {
            workoutRepo.getWorkoutState(it) == WorkoutState.WORKOUT_PLANNED_AND_USED
        }
        workoutItems = workouts.map { toWorkoutItem(it) }
    }

    /**
     * Rebuilds the flat list from workoutItems. A header's items follow it only when its
     * isExpandable flag is false, so true means collapsed. With no group type or no items, rows
     * are listed ungrouped and workoutGroups keeps its previous value.
     */
    private fun updateItemsFlow() {
        val result = mutableListOf<Any>()

        val groupType = _groupTypeFlow.value
        if (workoutItems.isNotEmpty() && groupType != null) {
            // split workoutItems into groups
            workoutGroups = getGroupsWithItems(workoutItems, groupType)
            workoutGroups.forEach { g ->
                result.add(g)
                if (!g.isExpandable) result.addAll(g.workoutItems)
            }
        } else {
            result.addAll(workoutItems)
        }

        _itemsFlow.value = result
    }

    private fun getGroupsWithItems(
        workoutItems: List<WorkoutItem>,
        groupType: GroupType
    ): List<WorkoutGroup> {
        val groups = mutableListOf<WorkoutGroup>()
        // Distinct group keys, newest first for months and years. For program days the stable
        // sortedBy moves null first: keys [3, null, 7] become [7, 3, null] and then [null, 7, 3].
        // Label colours keep their first-seen order, with null moved first.
        val ids = when (groupType) {
            GroupType.BY_MONTH -> {
                workoutItems.map { it.yearMonth }.distinct()
                    .sortedWith(compareByDescending { it })
            }
            GroupType.BY_YEAR -> {
                workoutItems.map { it.year }.distinct()
                    .sortedWith(compareByDescending { it })
            }
            GroupType.BY_PROGRAM_DAY -> {
                workoutItems
                    .map { it.workout.dayId?.toInt() }.distinct()
                    .sortedWith(compareByDescending { it }).sortedBy { it != null }
            }
            GroupType.BY_VISUAL_LABEL -> {
                workoutItems
                    .map { it.workout.color }.distinct()
                    .sortedBy { it != null }
            }
        }
        // Each item goes into exactly one group, since the keys are the distinct values of the
        // same per-item key.
        ids.forEach { id ->
            // filter workouts whose group key equals the group id
            val groupItems = workoutItems.filter { item ->
                when (groupType) {
                    GroupType.BY_MONTH -> item.yearMonth
                    GroupType.BY_YEAR -> item.year
                    GroupType.BY_PROGRAM_DAY -> item.workout.dayId?.toInt()
                    GroupType.BY_VISUAL_LABEL -> item.workout.color
                } == id
            }

            val title = when (groupType) {
                // A month key is compared below with year*100+month, so 202403 is shown as the
                // March title followed by 2024.
                GroupType.BY_MONTH -> id?.let { getYearMonthForUserReading(resRepo.getRes(), it) }
                GroupType.BY_YEAR -> id?.toString()
                // The program day title is the landmark of the last item with that dayId. A null
                // key, or a null result here, falls back to msg_notSet.
                GroupType.BY_PROGRAM_DAY -> workoutItems.lastOrNull { it.workout.dayId == id?.toLong() }?.workout?.landmark
                GroupType.BY_VISUAL_LABEL -> id?.let { resRepo.getStr(R.string.title_visualLabel) }
            }

            // Only visual label groups carry a colour, which is the group key itself.
            val visualLabelColor = if (groupType == GroupType.BY_VISUAL_LABEL) id else null

            val comment = when (groupType) {
                GroupType.BY_MONTH -> months.find {
                    // Matches a stored Month by rebuilding its key, e.g. year 2024 and month 3
                    // give 202403.
                    id?.let { yearMonth -> it.year * 100 + it.month == yearMonth } ?: false
                }?.comment
                else -> null
            }

            /** a new group shows its items when it is the only group */
            val isExpandable =
                workoutGroups.firstOrNull { it.id == (id?.toLong() ?: Long.MIN_VALUE) && it.type == groupType }?.isExpandable
                    ?: (ids.size != 1)

            // A null key is stored as Long.MIN_VALUE, the same conversion the collapsed-state
            // lookup above uses.
            groups.add(
                WorkoutGroup(
                    id = id?.toLong() ?: Long.MIN_VALUE,
                    type = groupType,
                    title = title ?: resRepo.getStr(R.string.msg_notSet),
                    comment = comment,
                    isExpandable = isExpandable,
                    workoutItems = groupItems,
                    visualLabelColor = visualLabelColor
                )
            )
        }
        return groups
    }

    /**
     * Show or hide workouts of clicked [clickedGroup]
     * */
    private fun handleGroupClick(clickedGroup: WorkoutGroup) {
        // Matches on id only, not type, and flips the flag. The rebuild in updateItemsFlow then
        // copies these flags into the new groups.
        workoutGroups = workoutGroups.map { group ->
            if (group.id == clickedGroup.id) {
                group.copy(isExpandable = !group.isExpandable)
            } else {
                group
            }
        }
        updateItemsFlow()
    }

    private fun command(command: Command) = viewModelScope.launch { _commandFlow.emit(command) }

    fun onShowAllStatClicked() {
        command(Command.NavigateToStatScreen(null, null, null))
    }

    fun onGroupLongClicked(workoutGroup: WorkoutGroup) {
        // Long-presses on visual label groups are ignored, so lastWorkoutGroup is never a label
        // group.
        if (!arrayOf(
                GroupType.BY_MONTH,
                GroupType.BY_YEAR,
                GroupType.BY_PROGRAM_DAY
            ).contains(workoutGroup.type)
        )
            return

        lastWorkoutGroup = workoutGroup
        // Both flags follow the current grouping in groupTypeFlow, not the pressed group's type.
        command(Command.ShowPopupMenu(
            showCommentItem = groupTypeFlow.value == GroupType.BY_MONTH,
            showStatItem = arrayOf(
                GroupType.BY_MONTH,
                GroupType.BY_YEAR,
                GroupType.BY_PROGRAM_DAY
            ).contains(groupTypeFlow.value)
        ))
    }

    fun onMenuCommentClicked() {
        command(Command.ShowCommentDialog(lastWorkoutGroup?.comment))
    }

    /**
     * Turns the last long-pressed group into a stat filter, either a time range or a program day.
     * For any other grouping, the return leaves the whole function without sending a command.
     */
    fun onMenuStatClicked() {
        lastWorkoutGroup?.let {
            var dayId: Long? = null
            var startTime: Long? = null
            var endTime: Long? = null
            val id = it.id
            when (groupTypeFlow.value) {
                GroupType.BY_MONTH -> {
                    // Example: id 202403 gives year 2024 and zero-based month 2. The range then
                    // runs from March 1 00:00:00 to March 31 23:59:59, and getActualMaximum reads
                    // the day count after the calendar moves into that month.
                    val year = (id / 100).toInt()
                    val month = (id.toInt() - year * 100 - 1)
                    val c = Calendar.getInstance()
                    c.set(year, month, 1, 0, 0, 0)
                    startTime = c.timeInMillis
                    c.set(year, month, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59)
                    endTime = c.timeInMillis
                }
                GroupType.BY_YEAR -> {
                    val year = id.toInt()
                    val c = Calendar.getInstance()
                    c.set(year, Calendar.JANUARY, 1, 0, 0, 0)
                    startTime = c.timeInMillis
                    // The day count is read while the calendar is still in January, which has 31
                    // days, the same as December.
                    c.set(year, Calendar.DECEMBER, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59)
                    endTime = c.timeInMillis
                }
                GroupType.BY_PROGRAM_DAY -> {
                    dayId = id
                }
                else -> return
            }
            command(Command.NavigateToStatScreen(dayId, startTime, endTime))
        }
    }

    /**
     * Get string, that has view 'January 2024', for user reading, based on [yearMonth]
     * */
    private fun getYearMonthForUserReading(res: Resources, yearMonth: Int): String? {
        // Example: 202403 gives year 2024 and month 3. Any month outside 1..12 returns null, and
        // the caller then uses msg_notSet.
        val year = yearMonth / 100
        val month = yearMonth - year * 100
        val monthTitleRes = when (month) {
            1 -> R.string.month_january_title
            2 -> R.string.month_february_title
            3 -> R.string.month_march_title
            4 -> R.string.month_april_title
            5 -> R.string.month_may_title
            6 -> R.string.month_june_title
            7 -> R.string.month_july_title
            8 -> R.string.month_august_title
            9 -> R.string.month_september_title
            10 -> R.string.month_october_title
            11 -> R.string.month_november_title
            12 -> R.string.month_december_title
            else -> return null
        }
        return res.getString(monthTitleRes) + " " + year
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    /**
     * Saves user [comment] for the month of the last selected group
     * */
    fun onCommentEntered(comment: String?) {
        // Decodes the group id as year*100+month, with a 1-based month unlike onMenuStatClicked.
        // Nothing is saved when no group was long-pressed.
        lastWorkoutGroup?.let {
            val yearMonth = it.id.toInt()
            val year = yearMonth/100
            val month = yearMonth - year*100
            monthRepo.saveComment(year, month, comment)
        }
    }

    fun onActionModeDestroyed() {
        // Clears every selection and removes action mode, which makes later taps open workouts
        // again.
        workoutItems = workoutItems.map { item ->
            if (item.selected) {
                item.copy(selected = false)
            } else {
                item
            }
        }
        updateItemsFlow()
        _actionModeFlow.value = null
    }

    /**
     * Stores the selection and at once saves each workout with a null userId, with no user picking
     * step.
     */
    fun onActionModeBindToTrainerClicked() {
        pendingWorkouts = workoutItems.filter { it.selected }
            .map { workoutItem -> workoutItem.workout }
        bindPendingWorkoutsToUser(null)
    }

    /**
     * Uses the workouts stored by onActionModeBindToUserClicked; when none are pending, nothing is
     * saved.
     */
    fun onUserSelected(userId: Long) {
        bindPendingWorkoutsToUser(userId)
    }

    fun onActionModeBindToUserClicked() {
        pendingWorkouts = workoutItems.filter { it.selected }
            .map { workoutItem -> workoutItem.workout }
        // The selection is kept in pendingWorkouts until the users screen reports back through
        // onUserSelected.
        command(Command.NavigateToUsersScreen(true))
    }

    /**
     * Each Workout is the same object referenced by workoutItems, so the list sees the new userId
     * without a reload. Clearing pendingWorkouts makes a repeated callback save nothing.
     */
    private fun bindPendingWorkoutsToUser(userId: Long?) {
        pendingWorkouts?.forEach { w ->
            w.userId = userId
            workoutRepo.saveWorkout(w)
        }
        pendingWorkouts = null
        updateItemsFlow()
    }

    fun onActionModeEditClicked() {
        // Opens only the first selected workout. Action mode is cleared, but the selection flags
        // stay set.
        val workoutId = workoutItems.firstOrNull { it.selected }?.workout?.id
        command(Command.NavigateToWorkoutAeScreen(workoutId))
        _actionModeFlow.value = null
    }

    fun onActionModeDeleteClicked() {
        // Builds one description per selected workout for the confirmation dialog; deletion waits
        // for onDeleteApproved.
        val itemsDescriptions = workoutItems.filter { workoutItem ->
            workoutItem.selected
        }.map {
            getDescription(it.workout, resRepo.getContext())
        }

        command(Command.ShowDeleteDialog(descriptions = itemsDescriptions))
    }

    fun onActionModeShareClicked() {
        // With full access, any number of workouts can be shared. Otherwise the selected count is
        // checked against the configured limit, and nothing happens when action mode is absent.
        if (billingAggregatorRepo.isFullAccess()) {
            shareContentOfSelectedWorkouts()
        } else {
            actionModeFlow.value?.let {
                val maxWorkoutsForSharing = configRepo.getMaxWorkoutsForSharing()
                if (it.amount <= maxWorkoutsForSharing) {
                    shareContentOfSelectedWorkouts()
                } else {
                    command(Command.ShowRestrictionDialog(
                        maxWorkoutsForSharing = maxWorkoutsForSharing.toInt()
                    ))
                }
            }
        }
    }

    /**
     * Deletes every selected workout and notes whether the active workout was among them.
     * updateAllUseCase then runs once, however many workouts matched.
     */
    fun onDeleteApproved() {
        var isActiveWorkoutDeleted = false
        workoutItems.forEach { item ->
            if (item.selected) {
                workoutRepo.delete(item.workout.id)

                if (activeWorkoutRepo.getActiveWorkout()?.id == item.workout.id) {
                    isActiveWorkoutDeleted = true
                }
            }
        }
        if (isActiveWorkoutDeleted) {
            updateAllUseCase.executeAsync("delete active workout")
        }

        // Reloads at once rather than waiting for the debounced workout listener, so deleted rows
        // vanish straight away.
        requestWorkoutItems()
        updateItemsFlow()
        _actionModeFlow.value = null
    }

    /**
     * Build workoutContent string and send to share
     * */
    private fun shareContentOfSelectedWorkouts() {
        // Each selected workout's text is followed by a separator, and a link to the configured
        // host closes the message.
        var content = ""
        workoutItems.filter { it.selected }.forEach {
            content += workoutRepo.getContentAsText(it.workout)
            content += "\n\n---\n"
        }
        content += "https://" + configRepo.getHost()

        command(Command.ShareContent(content))
        _actionModeFlow.value = null
    }
}
