/*
 * Backs the exercise list screen. Exercises are loaded from ThExerciseRepo through the current
 * ThExercisesFilter and sorted into thExerciseItems. updateItemsFlow then turns that list into the
 * mixed list in itemsFlow: either group headers with their items, or a flat list filtered by the
 * search text, with a filter header and a NotFound row added when needed. Each change of sort,
 * filter or repository data calls requestThExerciseItemsByFilter and then updateItemsFlow, in that
 * order, since the second only reads what the first built. Long clicks toggle selection, which
 * drives actionModeFlow and the bulk favorite, archive and color actions; one-off UI events leave
 * as Command values on commandFlow.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main

import android.graphics.drawable.Drawable

import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.core.allSameBy
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter
import com.torlaria.gymup.feature.thexercise.domain.usecase.ImportThExerciseResult
import com.torlaria.gymup.feature.thexercise.domain.usecase.ImportThExerciseUseCase
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.Group
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.GroupType
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.NotFound
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * selectionMode is copied into every ThExerciseItem and makes a plain click return the exercise id
 * instead of opening it. A non-null importGuid enables the import suggestion in onLoad and the
 * import in onImportClicked.
 */
class ThExercisesViewModel(
    private val selectionMode: Boolean,
    private val importGuid: String?,
    private val resProvider: ResProvider,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager,
    private val prefProvider: PrefProvider,
    appStatusProvider: AppStatusProvider,
    private val importThExerciseUseCase: ImportThExerciseUseCase,
) : BaseViewModel() {
    /**
     * Holds the active sort. init replaces it with the saved sort, and
     * requestThExerciseItemsByFilter reads it to pick its comparator.
     */
    private val _optionsMenuFlow = MutableStateFlow(OptionsMenuData(SortType.DATE_AND_NAME))
    val optionsMenuFlow = _optionsMenuFlow.asStateFlow()

    /**
     * Mixed list for the adapter: an optional ThExercisesFilter at index 0, then Group headers and
     * ThExerciseItem rows, or a single NotFound row.
     */
    private val _itemsFlow = MutableStateFlow<List<Any>>(listOf())
    val itemsFlow = _itemsFlow.asStateFlow()

    /**
     * Null means no grouping, so updateItemsFlow shows a flat list.
     */
    private val _groupTypeFlow = MutableStateFlow<GroupType?>(null)
    val groupTypeFlow = _groupTypeFlow.asStateFlow()

    /**
     * Null and empty are treated alike: onQueryEntered stores an empty query as null.
     */
    private val _searchSubstring = MutableStateFlow<String?>(null)
    val searchSubstring = _searchSubstring.asStateFlow()

    /**
     * Null means no group type is locked; otherwise onGroupTypeChanged refuses the listed types.
     */
    private val _lockedGroupTypes = MutableStateFlow<List<GroupType>?>(null)
    val lockedGroupTypes = _lockedGroupTypes.asStateFlow()

    /**
     * Null while action mode is off. toggleItem sets it even when the count drops to 0, so
     * handleItemClick checks amount rather than null.
     */
    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow = _actionModeFlow.asStateFlow()

    private val _importProgressDialogVisibleFlow = MutableStateFlow(false)
    val importProgressDialogVisibleFlow = _importProgressDialogVisibleFlow.asStateFlow()

    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    /**
     * Sorted result of the last repository query. Selection lives in the selected flag of these
     * items, so any re-query rebuilds them from the repository.
     */
    private var thExerciseItems = listOf<ThExerciseItem>()
    /**
     * If loading the saved filter throws, runCatching swallows the error and the filter keeps its
     * default state.
     */
    private var thExercisesFilter = ThExercisesFilter().apply {
        runCatching {
            loadFromPreferences(1)
        }
    }

    /**
     * Last built groups. getGroupsWithItems reads their expandable flags before updateItemsFlow
     * replaces them, so the open or closed state of each group carries over between rebuilds.
     */
    private var groups: List<Group> = listOf()

    private var firstTime = true // check in onLoad() for first time calling

    /**
     * Kept so onProgressDialogCancelClicked can cancel a running import.
     */
    private var importJob: Job? = null

    init {
        // Sort is restored before the first query because the comparator depends on it. An id not
        // matching any SortType makes SortType.from throw here.
        prefProvider.getIntOrNull("thExercisesSortBy")?.let {
            _optionsMenuFlow.value = OptionsMenuData(SortType.from(it))
        }
        // Group type comes from the companion, so it survives only as long as the process does.
        _groupTypeFlow.value = savedGroupType
        requestThExerciseItemsByFilter()
        updateItemsFlow()

        if (!appStatusProvider.isFullAccess() ){
            _lockedGroupTypes.value = listOf(GroupType.BY_MECHANICS_TYPE, GroupType.BY_TYPE, GroupType.BY_EQUIPMENT, GroupType.BY_FORCE, GroupType.BY_VISUAL_LABEL)
        }
        // The debounce folds repository changes that arrive within 500 ms into one re-query and
        // rebuild. Saves made by the bulk actions below also come back through here.
        thExerciseRepo.listenThExerciseChange()
            .debounce(500)
            .onEach {
                requestThExerciseItemsByFilter()
                updateItemsFlow()
            }
            .launchIn(viewModelScope)
    }

    /**
     * Suggests the import at most once per ViewModel instance, and only when an importGuid was
     * given.
     */
    fun onLoad(){
        if (firstTime) {
            firstTime = false
            importGuid?.let {
                command(Command.ShowSuggestImportDialog)
            }
        }
    }

    override fun onCleared() {
        // Stores the current grouping in the companion so the next instance starts with it.
        savedGroupType = groupTypeFlow.value
        super.onCleared()
    }

    /**
     * Opens a new-exercise screen with the current search text as the name to prefill.
     */
    fun onAddExerciseOnEmptySearchClicked(){
        command(
            Command.NavigateToThExerciseScreen(
            thExerciseId = Long.MIN_VALUE,
                selectionMode = false,
                nameForAdding = searchSubstring.value
            ))
    }

    fun onGroupTypeChanged(groupType: GroupType?) {
        // A locked type shows the pro snackbar and returns before any state changes, so the
        // grouping stays as it was.
        lockedGroupTypes.value?.let {
            if (groupType in it) {
                command(Command.ShowAvailableInProSnackbar("changeGroupType"))
                return
            }
        }
        _groupTypeFlow.value = groupType
        updateItemsFlow()
    }

    fun onAddClicked(){
        command(
            Command.NavigateToThExerciseScreen(
                thExerciseId = Long.MIN_VALUE,
                selectionMode = false
            )
        )
    }

    fun onQueryClosed(){
        _searchSubstring.value = null
        updateItemsFlow()
    }

    fun onQueryEntered(query: String){
        // Both an empty query and a closed search become null, and the list is rebuilt only when
        // the value actually changes.
        val q = query.ifEmpty { null }
        if (searchSubstring.value != q){
            _searchSubstring.value = q
            updateItemsFlow()
        }
    }

    /**
     * Called after the filter screen has saved its settings. The filter is reloaded from the same
     * slot, 1, that the initializer uses, and then re-queried.
     */
    fun onFilterChanged(){
        runCatching {
            thExercisesFilter.loadFromPreferences(1)
        }
        requestThExerciseItemsByFilter()
        updateItemsFlow()
    }

    fun onThExerciseSelected(thExerciseId: Long){
        command(Command.GoBackWithResult(thExerciseId))
    }

    fun onGroupClicked(group: Group){
        handleGroupClick(group)
    }

    fun onThExerciseClicked(thExerciseItem: ThExerciseItem){
        handleItemClick(thExerciseItem)
    }

    fun onThExerciseLongClicked(thExerciseItem: ThExerciseItem){
        toggleItem(thExerciseItem)
    }

    /**
     * Flips selected on the item with the same exercise id and rebuilds the list. With none
     * selected, all() on an empty list returns true, giving amount 0 with the
     * remove-from-favorites and extract-from-archive entries visible. Example: two selected, one
     * of them favorite, gives allFavorite false, so only add-to-favorites shows.
     */
    private fun toggleItem(thExerciseItem: ThExerciseItem){
        thExerciseItems = thExerciseItems.map {
            if (it.thExercise.id == thExerciseItem.thExercise.id){
                it.copy(selected = !it.selected)
            }
            else it
        }
        updateItemsFlow()

        val selectedThExerciseItems = thExerciseItems.filter { it.selected }
        val allFavorite = selectedThExerciseItems.all { it.thExercise.isFavorite }
        val allArchived = selectedThExerciseItems.all { it.thExercise.archTime != null }

        _actionModeFlow.value = ActionModeData(
            amount = selectedThExerciseItems.size,
            addToFavoriteItemVisible = !allFavorite,
            deleteFromFavoriteItemVisible = allFavorite,
            addToArchiveItemVisible = !allArchived,
            extractFromArchiveItemVisible = allArchived
        )
    }

    fun onThExerciseInfoClicked(thExerciseItem: ThExerciseItem){
        command(
            Command.NavigateToThExerciseScreen(
            thExerciseId = thExerciseItem.thExercise.id,
            selectionMode = true
        ))
    }

    fun onFilterClicked(){
        command(Command.NavigateToFilterScreen)
    }

    fun onFilterClearClicked() {
        // Clears the filter in memory and re-queries. Nothing here writes the cleared state back
        // to preferences.
        thExercisesFilter.reset()
        requestThExerciseItemsByFilter()
        updateItemsFlow()
    }

    fun onFabClicked() {
        command(Command.NavigateToFilterScreen)
    }

    /**
     * Return lowercase string with "ё" letter replaced by "е"
     */
    private fun prepareForSearching(string: String?): String? {
        // Locale.getDefault() governs the lowercasing, so case mapping follows the device
        // language.
        return string?.lowercase(Locale.getDefault())?.replace("ё", "е")
    }

    private fun requestThExerciseItemsByFilter() {
        val items = thExerciseRepo.getThExercises(thExercisesFilter)
            .map { toThExerciseItem(it) }
        // DATE_AND_NAME puts the latest usage day first and breaks ties by bestName.
        // FAVORITE_AND_NAME sorts descending on the Boolean, so favorites come first because true
        // sorts after false.
        val comparator = when (optionsMenuFlow.value.sortType) {
            SortType.NAME ->
                compareBy<ThExerciseItem> { it.thExercise.bestName }
            SortType.DATE_AND_NAME ->
                compareByDescending<ThExerciseItem> { it.lastUsageDate }
                    .thenBy { it.thExercise.bestName }
            SortType.FAVORITE_AND_NAME ->
                compareByDescending<ThExerciseItem> { it.thExercise.isFavorite }
                    .thenBy { it.thExercise.bestName }
        }
        thExerciseItems = items.sortedWith(comparator)
    }

    private fun updateItemsFlow(){
        val items = mutableListOf<Any>()
        val curGroupType = _groupTypeFlow.value
        val curQueryStr = searchSubstring.value

        // Any active query, or no grouping, forces the flat list. Example: grouped by muscle with
        // query "row" shows a flat list of matches; clearing the query brings the groups back.
        val isSearch = curGroupType == null || (curQueryStr != null && curQueryStr.isNotEmpty())

        // An empty thExerciseItems also takes the flat branch, which leaves groups untouched and
        // ends with NotFound.
        if (thExerciseItems.isNotEmpty() && !isSearch) {
            groups = getGroupsWithItems(thExerciseItems, curGroupType)
            groups.forEach {
                items.add(it)
                // A group with expandable true shows only its header; its items follow it only
                // when expandable is false.
                if (!it.expandable)
                    items.addAll(it.thExercisesItems)
            }
        } else {
            // With a null query, isThExerciseUnderQueryStr returns true, so every item passes.
            items.addAll(
                thExerciseItems.filter { item ->
                    isThExerciseUnderQueryStr(item.thExercise, curQueryStr)
                }
            )
        }

        if (items.isEmpty())
            // NotFound records whether a filter is active and which query was used, so the row can
            // explain why nothing matched.
            items.add(NotFound(!thExercisesFilter.isEmpty, curQueryStr))

        if (!thExercisesFilter.isEmpty)
            // Inserted after NotFound is added, so the filter header always comes first, even
            // above NotFound.
            items.add(0, thExercisesFilter) // add filter description at 0 position

        _itemsFlow.value = items
    }

    private fun isThExerciseUnderQueryStr(thExercise: ThExercise, searchSubstring: String?): Boolean {
        // The query is split on single spaces, and every word must appear in the inner name, the
        // custom name or the comment. Words may match different fields. Example: "bench wide"
        // matches innerName "bench press" with comment "wide grip". A double space yields an empty
        // word, which matches any field that is not null.
        val q = prepareForSearching(searchSubstring) ?: return true
        val innerName = prepareForSearching(thExercise.innerName)
        val customName = prepareForSearching(thExercise.customName)
        val comment = prepareForSearching(thExercise.comment)
        val splitQuery = q.split(" ")

        splitQuery.forEach {
            val isQueryString = (innerName?.contains(it) == true) ||
                    (customName?.contains(it) == true) ||
                    (comment?.contains(it) == true)
            if (!isQueryString) return false
        }
        return true
    }

    /**
     * Builds one Group per key of the repository map for groupType, even a key with no exercises,
     * plus a leading not-set group for exercises whose value is null. Each group keeps the
     * expandable flag of the group with the same id and type in the previous build.
     */
    private fun getGroupsWithItems(thExerciseItems: List<ThExerciseItem>, groupType: GroupType): List<Group> {
        val res = mutableListOf<Group>()

        // получаем упр, которым не установлена группировка
        val noValuedThExItems = thExerciseItems.filter { item ->
            val value = when (groupType) {
                GroupType.BY_MUSCLE -> item.thExercise.mainMuscleWorked
                GroupType.BY_MECHANICS_TYPE -> item.thExercise.mechanicsType
                GroupType.BY_TYPE -> item.thExercise.type
                GroupType.BY_EQUIPMENT -> item.thExercise.equipment
                GroupType.BY_FORCE -> item.thExercise.force
                GroupType.BY_LEVEL -> item.thExercise.level
                GroupType.BY_VISUAL_LABEL -> item.thExercise.color
            }
            value == null
        }
        if (noValuedThExItems.isNotEmpty()) {
            // Int.MIN_VALUE is the id of the not-set group; it starts closed (expandable true)
            // unless a previous build had it open.
            val group = groups.find { it.id == Int.MIN_VALUE && it.type == groupType }
            res.add(
                Group(Int.MIN_VALUE, groupType, resProvider.getStr(R.string.msg_notSet),
                    image = null,
                    expandable = group?.expandable ?: true,
                    thExercisesItems = noValuedThExItems,
                    color = null)
            )
        }

        val groupsMap: Map<Int, String> = when (groupType) {
            GroupType.BY_MUSCLE -> thExerciseRepo.muscleMap
            GroupType.BY_MECHANICS_TYPE -> thExerciseRepo.mechanicsTypeMap
            GroupType.BY_TYPE -> thExerciseRepo.typeMap
            GroupType.BY_EQUIPMENT -> thExerciseRepo.equipmentMap
            GroupType.BY_FORCE -> thExerciseRepo.forceMap
            GroupType.BY_LEVEL -> thExerciseRepo.levelMap
            // Visual labels have no repository map: each distinct color present becomes a key, and
            // all of them share one title string.
            GroupType.BY_VISUAL_LABEL -> {
                val visualLabelsMap = mutableMapOf<Int, String>()
                val allColors = thExerciseItems.mapNotNull { item->
                    item.thExercise.color
                }
                for (color in allColors.distinct()){
                    visualLabelsMap[color] = resProvider.getStr(R.string.title_visualLabel)
                }
                visualLabelsMap
            }
        }

        for (groupId in groupsMap.keys){
            // The same property chosen at the top is matched against the key, so an exercise lands
            // in exactly one keyed group or in the not-set group.
            val groupThExercisesItems = thExerciseItems.filter { item ->
                when (groupType) {
                    GroupType.BY_MUSCLE -> item.thExercise.mainMuscleWorked
                    GroupType.BY_MECHANICS_TYPE -> item.thExercise.mechanicsType
                    GroupType.BY_TYPE -> item.thExercise.type
                    GroupType.BY_EQUIPMENT -> item.thExercise.equipment
                    GroupType.BY_FORCE -> item.thExercise.force
                    GroupType.BY_LEVEL -> item.thExercise.level
                    GroupType.BY_VISUAL_LABEL -> item.thExercise.color
                } == groupId
            }
            val drawable: Drawable? =
                if (groupType == GroupType.BY_MUSCLE) {
                    // Muscle images are read from assets by theme and id, for example
                    // muscles/dark/3.png for key 3 in a dark theme, with ic_no_image as the
                    // fallback.
                    val theme = if (themeManager.isLightTheme) "light" else "dark"
                    val imageName = "muscles/$theme/$groupId.png"
                    resProvider.getDrawableFromAssetOrDefault(imageName, R.drawable.ic_no_image)
                } else {
                    null
                }
            val group = groups.find { it.id == groupId && it.type == groupType }
            res.add(
                Group(
                    id = groupId,
                    type = groupType,
                    name = groupsMap[groupId] ?: "Other",
                    image = drawable,
                    expandable = group?.expandable ?: (groupsMap.size != 1),
                    thExercisesItems = groupThExercisesItems,
                    color = if (groupType == GroupType.BY_VISUAL_LABEL) groupId else null
                )
            )
        }
        return res
    }

    /**
     * Toggles a group without re-querying, rebuilding itemsFlow from its own current contents:
     * filter header, then NotFound, then groups with the items of open groups. The match is by id
     * alone.
     */
    private fun handleGroupClick(clickedGroup: Group) {
        val list = mutableListOf<Any>()
        list.addAll(itemsFlow.value.filterIsInstance<ThExercisesFilter>())
        list.addAll(itemsFlow.value.filterIsInstance<NotFound>())
        groups = itemsFlow.value.filterIsInstance<Group>()
            .map { if (it.id == clickedGroup.id) it.copy(expandable = !it.expandable) else it.copy() }

        groups.forEach {
            list.add(it)
            if (!it.expandable){
                list.addAll(it.thExercisesItems)
            }
        }
        _itemsFlow.value = list
    }

    private fun handleItemClick(thExerciseItem: ThExerciseItem){
        // While at least one item is selected, a click changes the selection instead of opening or
        // returning the exercise.
        if (actionModeFlow.value?.amount ?: 0 > 0){
            toggleItem(thExerciseItem)
        } else {
            // Locked exercises cannot be opened or chosen; they only show the pro snackbar.
            if (thExerciseItem.locked) {
                command(Command.ShowAvailableInProSnackbar("chooseThExercise"))
            } else if (selectionMode){
                command(Command.GoBackWithResult(thExerciseItem.thExercise.id))
            } else {
                command(
                    Command.NavigateToThExerciseScreen(
                    thExerciseId = thExerciseItem.thExercise.id,
                    selectionMode = false
                ))
            }
        }
    }

    /**
     * Emits [command] to the command flow
     * @return 'Job' of the emitting coroutine
     */
    private fun command(command: Command): Job {
        return viewModelScope.launch {
            _commandFlow.emit(command)
        }
    }

    private fun toThExerciseItem(thExercise: ThExercise): ThExerciseItem {
        return ThExerciseItem(
            thExercise = thExercise,
            locked = thExerciseRepo.isLocked(thExercise),
            selectionMode = selectionMode,
            lastUsageDate = thExercise.lastUsageTime?.let { DateHelper.removeTime(it) } ?: 0L
        )
    }

   /**
    * Clears every selection and then sets action mode to null, which also marks it as off for
    * handleItemClick.
    */
   fun onActionModeDestroyed(){
       thExerciseItems = thExerciseItems.map {
           if (it.selected){
               it.copy(selected = false)
           } else {
               it
           }
       }
       updateItemsFlow()
       _actionModeFlow.value = null
   }

    /**
     * Add selected thExercises to favorites
     */
   fun onAddToFavoriteClicked(){
       // Only selected items that are not yet favorites are changed and saved. The re-query
       // afterwards rebuilds every item from the repository without any selected value.
       thExerciseItems
           .filter { it.selected && !it.thExercise.isFavorite }
           .forEach { thExerciseItem ->
               thExerciseItem.thExercise.isFavorite = true
               thExerciseRepo.saveThExercise(thExerciseItem.thExercise)
           }
       requestThExerciseItemsByFilter()
       updateItemsFlow()
       _actionModeFlow.value = null
   }

    /**
     * Delete selected thExercises from favorites
     */
   fun onDeleteFromFavoriteClicked(){
       thExerciseItems
           .filter { it.selected && it.thExercise.isFavorite }
           .forEach { thExerciseItem ->
               thExerciseItem.thExercise.isFavorite = false
               thExerciseRepo.saveThExercise(thExerciseItem.thExercise)
           }
       requestThExerciseItemsByFilter()
       updateItemsFlow()
       _actionModeFlow.value = null
   }

   fun onSetColorClicked(){
       // A color is preselected in the picker only when all selected items share it; otherwise the
       // picker gets null.
       val selectedItems = thExerciseItems
           .filter { it.selected }
       val sameColor = selectedItems
           .allSameBy { it.thExercise.color }
       val color = if (sameColor) {
           selectedItems.firstOrNull()?.thExercise?.color
       } else null
       command(Command.ShowPickColorDialog(color = color ))
   }

    fun onAddToArchClicked(){
        // Only exercises not yet archived get the current time, so existing archive times stay
        // unchanged.
        thExerciseItems
            .filter { it.selected && it.thExercise.archTime == null }
            .forEach { thExerciseItem ->
                thExerciseItem.thExercise.archTime = System.currentTimeMillis()
                thExerciseRepo.saveThExercise(thExerciseItem.thExercise)
            }
        requestThExerciseItemsByFilter()
        updateItemsFlow()
        _actionModeFlow.value = null
    }

    fun onExtractFromArchClicked(){
        thExerciseItems
            .filter { it.selected && it.thExercise.archTime != null }
            .forEach { thExerciseItem ->
                thExerciseItem.thExercise.archTime = null
                thExerciseRepo.saveThExercise(thExerciseItem.thExercise)
            }
        requestThExerciseItemsByFilter()
        updateItemsFlow()
        _actionModeFlow.value = null
    }

    fun onSortChanged(sortType: SortType){
        // The sort type is changed in place inside the current OptionsMenuData, saved to
        // preferences under the same key init reads, and the list is re-sorted.
        _optionsMenuFlow.value.sortType = sortType
        prefProvider.saveInt("thExercisesSortBy", sortType.id)
        requestThExerciseItemsByFilter()
        updateItemsFlow()
    }

    fun onImportClicked() {
        // Does nothing without an importGuid. The progress flag is raised before the job starts
        // and lowered when execute returns, before the result is mapped.
        importGuid?.let {
            _importProgressDialogVisibleFlow.value = true
            importJob = viewModelScope.launch {
                val res = importThExerciseUseCase.execute(it)
                _importProgressDialogVisibleFlow.value = false
                // Each result becomes exactly one command. Name conflicts quote the existing
                // exercise's custom name, or an empty string when it has none, and success opens
                // the imported exercise.
                command(when (res) {
                    ImportThExerciseResult.Error ->
                        Command.ShowImportErrorDialog(
                            resProvider.getStr(R.string.shareThExercise_cantImport_error)
                        )
                    is ImportThExerciseResult.ExistGuidError ->
                        Command.ShowImportErrorDialog(
                            resProvider.getStr(
                                R.string.shareThExercise_cantImportExported_error,
                                res.existThExercise.customName ?: ""
                            )
                        )
                    is ImportThExerciseResult.ExistNameError -> Command.ShowImportErrorDialog(
                        resProvider.getStr(
                            R.string.shareThExercise_cantImportSameName_error,
                            res.existThExercise.customName ?: ""
                        )
                    )
                    is ImportThExerciseResult.Success -> Command.NavigateToThExerciseScreen(
                        thExerciseId = res.thExerciseId,
                        selectionMode = false,
                        nameForAdding = null
                    )
                    ImportThExerciseResult.NeedPro -> Command.ShowAvailableInProSnackbar("importThExercise")
                })
            }
        }
    }

    fun onProgressDialogCancelClicked() {
        // Cancels the running import and hides the dialog. A cancelled job never reaches the lines
        // that emit its result.
        importJob?.cancel()
        _importProgressDialogVisibleFlow.value = false
    }

    /**
     * A null color removes the label from every selected exercise.
     */
    fun onVisualLabelSelected(color: Int?){
        thExerciseItems
            .filter { it.selected }
            .forEach { thExerciseItem ->
                thExerciseItem.thExercise.color =  color
                thExerciseRepo.saveThExercise(thExerciseItem.thExercise)
            }
        requestThExerciseItemsByFilter()
        updateItemsFlow()
        _actionModeFlow.value = null
    }

    /**
     * amount is the number of selected items. Each pair of Booleans is complementary, since both
     * come from a single all() check in toggleItem.
     */
    data class ActionModeData(
        val amount: Int,
        val addToFavoriteItemVisible: Boolean,
        val deleteFromFavoriteItemVisible: Boolean,
        val addToArchiveItemVisible: Boolean,
        val extractFromArchiveItemVisible: Boolean
    )

    data class OptionsMenuData(
        var sortType: SortType)

    sealed class Command {
        data object NavigateToFilterScreen : Command()
        class NavigateToThExerciseScreen(
            val thExerciseId: Long,
            val selectionMode: Boolean,
            val nameForAdding: String? = null
        ) : Command()
        class GoBackWithResult(val thExerciseId: Long) : Command()
        data class ShowPickColorDialog(val color: Int?): Command()
        data class ShowAvailableInProSnackbar(val from: String) : Command()
        data class ShowImportErrorDialog(val msg: String) : Command()
        data object ShowSuggestImportDialog: Command()
        class ShowMessage(val msg: String) : Command()
    }

    /**
     * id is the value stored in preferences; from() throws NoSuchElementException for any other
     * id.
     */
    enum class SortType(val id: Int) {
        NAME(1),
        DATE_AND_NAME(2),
        FAVORITE_AND_NAME(3);

        companion object {
            fun from(id: Int) = SortType.entries.first { it.id == id }
        }
    }

    companion object {
        /**
         * Тип группировки упражнений (записывается в onCleared и берётся при следующем создании)
         */
        private var savedGroupType: GroupType? = GroupType.BY_MUSCLE
    }
}
