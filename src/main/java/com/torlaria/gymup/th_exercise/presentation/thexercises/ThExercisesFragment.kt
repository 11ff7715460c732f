/*
 * Shows the exercise list, grouped and sorted, and passes every user action to
 * ThExercisesViewModel. onCreateView wires the adapter callbacks, subscribes to the view model's
 * flows and then calls onLoad. State flows are cached in fields (itemToCheck, optionsMenuData,
 * lockedGroupTypes, searchViewQuery) and trigger updateOptionsMenu, so onPrepareMenu reads them
 * back into the toolbar menu. commandFlow carries one-off orders: navigation, dialogs, toasts and
 * returning a picked exercise to the caller. A selection action mode is created on the first
 * selection and closed when the selected amount drops to zero.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.PickColorFragment
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThexercisesBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.Group
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.GroupType
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.ThExerciseItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Exercises screen
 */
class ThExercisesFragment : MyFragment(), FloatingActionButtonController, MenuProvider {

    /**
     * Supplies selectionMode and importGuid, which are passed to the view model in that order
     * through parametersOf.
     */
    private val args by navArgs<ThExercisesFragmentArgs>()
    /**
     * Assigned first in onCreateView, before initList reads binding.rvItems.
     */
    private lateinit var binding: FragmentThexercisesBinding
    /**
     * Created on first access, which happens while setViewModelObservers runs, so the navigation
     * args are read at that point.
     */
    private val viewModel by viewModel<ThExercisesViewModel> {
        parametersOf(args.selectionMode, args.importGuid)
    }
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager: ThemeManager by inject()
    /**
     * One adapter for the fragment's whole lifetime, so a recreated view reuses it and its
     * listeners are set again in initList.
     */
    private val adapter: ThExercisesByGroupsAdapter by lazy {
        ThExercisesByGroupsAdapter(thExerciseRepo, themeManager)
    }
    /**
     * Held from the last onCreateMenu call and null until the menu exists; the search flow updates
     * it only when it is present.
     */
    private var searchView: SearchView? = null
    /**
     * Latest query from the view model, kept so that a recreated menu can restore the text and
     * reopen the search field.
     */
    private var searchViewQuery: String? = null
    /**
     * Menu id of the grouping option to check, or null until groupTypeFlow first emits; it is
     * applied in onPrepareMenu.
     */
    private var itemToCheck: Int? = null
    /**
     * Cached sort state, applied in onPrepareMenu; while it is null no sort item is checked.
     */
    private var optionsMenuData: ThExercisesViewModel.OptionsMenuData? = null
    /**
     * Group types whose menu titles get the PRO postfix in onPrepareMenu.
     */
    private var lockedGroupTypes: List<GroupType>? = null
    /**
     * The most recently shown import dialog, dismissed when the view model reports it hidden.
     */
    private var progressDialog: ProgressDialog? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the container is not used.
        binding = FragmentThexercisesBinding.inflate(layoutInflater)
        initList()
        setViewModelObservers()
        // The provider is tied to the view lifecycle and is only active while RESUMED, so the menu
        // callbacks stop with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        if (args.selectionMode) setToolbarSubTitle(getString(R.string.action_chooseListItem))
        // Called last, after the observers are launched in setViewModelObservers.
        viewModel.onLoad()
        return binding.root
    }

    // === MENU ===

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thexercises, menu)
        val searchMenuItem: MenuItem = menu.findItem(R.id.menu_search)
        // Each inflation makes a new SearchView, so the field is replaced and the cached query is
        // put back into it.
        searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        searchView!!.setQuery(searchViewQuery, false)
        // A non-null cached query means search was active, so the field opens expanded instead of
        // as an icon.
        if (searchViewQuery != null) searchView!!.isIconified = false
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = false

            // Each keystroke goes to the view model; returning false leaves the default handling
            // in place, and submit is not handled.
            override fun onQueryTextChange(query: String): Boolean {
                viewModel.onQueryEntered(query)
                return false
            }
        })
        // Returning false lets SearchView run its own close handling after the view model is told.
        searchView!!.setOnCloseListener {
            viewModel.onQueryClosed()
            false
        }
    }

    /**
     * Runs after each updateOptionsMenu call and copies the cached fields into item titles and
     * check marks.
     */
    override fun onPrepareMenu(menu: Menu) {
        // A local copy, so the mutable field can be smart-cast and iterated without null checks.
        val lockedGroupTypes = this.lockedGroupTypes
        val sortType = optionsMenuData?.sortType
        if (lockedGroupTypes != null) {
            lockedGroupTypes.forEach { groupType ->
                val menuItem = menu.findItem(getMenuIdByGroupType(groupType))
                // The endsWith test keeps the postfix from being added twice over repeated
                // prepares: "By level" becomes "By level (PRO)" once and is left alone after that.
                // A missing item or title gives null rather than false, so it is skipped.
                if (menuItem?.title?.endsWith(POSTFIX_FOR_LOCKED_MENU_ITEM) == false) {
                    menuItem.title = menuItem.title.toString() + " $POSTFIX_FOR_LOCKED_MENU_ITEM"
                }
            }
        }
        // groupTypeMenu
        itemToCheck?.let { menu.findItem(it).setChecked(true) }
        // sortMenu
        when (sortType) {
            // The sort items are checked only for known sort types; a null sortType checks
            // nothing.
            ThExercisesViewModel.SortType.NAME -> menu.findItem(R.id.menu_byName).setChecked(true)
            ThExercisesViewModel.SortType.DATE_AND_NAME -> menu.findItem(R.id.menu_byDateAndName).setChecked(true)
            ThExercisesViewModel.SortType.FAVORITE_AND_NAME -> menu.findItem(R.id.menu_byFavoriteAndName).setChecked(true)
            else -> {}
        }
    }

    /**
     * The same mapping as in the groupTypeFlow observer, minus the null case, so a new GroupType
     * needs a branch in both places.
     */
    private fun getMenuIdByGroupType(groupType: GroupType): Int {
        return when (groupType) {
            GroupType.BY_MUSCLE -> R.id.menu_byMuscle
            GroupType.BY_MECHANICS_TYPE -> R.id.menu_byMechanicsType
            GroupType.BY_TYPE -> R.id.menu_byType
            GroupType.BY_EQUIPMENT -> R.id.menu_byEquipment
            GroupType.BY_FORCE -> R.id.menu_byForce
            GroupType.BY_LEVEL -> R.id.menu_byLevel
            GroupType.BY_VISUAL_LABEL -> R.id.menu_byVisualLabel
        }
    }

    /**
     * Returns false for ids it does not handle, so other menu handlers can still act on them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_add -> viewModel.onAddClicked()
            // No grouping is sent as a null group type, the same null that groupTypeFlow maps back
            // to menu_noGrouping.
            R.id.menu_noGrouping -> viewModel.onGroupTypeChanged(null)
            R.id.menu_byMuscle -> viewModel.onGroupTypeChanged(GroupType.BY_MUSCLE)
            R.id.menu_byMechanicsType -> viewModel.onGroupTypeChanged(GroupType.BY_MECHANICS_TYPE)
            R.id.menu_byType -> viewModel.onGroupTypeChanged(GroupType.BY_TYPE)
            R.id.menu_byEquipment -> viewModel.onGroupTypeChanged(GroupType.BY_EQUIPMENT)
            R.id.menu_byForce -> viewModel.onGroupTypeChanged(GroupType.BY_FORCE)
            R.id.menu_byLevel -> viewModel.onGroupTypeChanged(GroupType.BY_LEVEL)
            R.id.menu_byVisualLabel -> viewModel.onGroupTypeChanged(GroupType.BY_VISUAL_LABEL)

            // Sort choices go only to the view model; the check mark moves once optionsMenuFlow
            // emits the new sortType.
            R.id.menu_byName -> viewModel.onSortChanged(ThExercisesViewModel.SortType.NAME)
            R.id.menu_byDateAndName -> viewModel.onSortChanged(ThExercisesViewModel.SortType.DATE_AND_NAME)
            R.id.menu_byFavoriteAndName -> viewModel.onSortChanged(ThExercisesViewModel.SortType.FAVORITE_AND_NAME)
            else -> return false
        }
        return true
    }

    // === FAB ===

    override fun getFabImageResource(): Int = R.drawable.ic_filter_list_white_24dp

    /**
     * The FAB only forwards to the view model, which decides the response through its flows.
     */
    override fun onFabClicked() = viewModel.onFabClicked()

    // === HELPERS ===

    private fun initList() {
        // Every adapter callback is forwarded straight to the view model, and the fragment keeps
        // no list state of its own.
        adapter.setFilterListener(object : ThExercisesByGroupsAdapter.FilterActionListener {
            override fun onFilterClicked() = viewModel.onFilterClicked()

            override fun onFilterClearClicked() = viewModel.onFilterClearClicked()
        })
        adapter.setGroupListener(object : ThExercisesByGroupsAdapter.GroupActionListener {
            override fun onGroupClicked(group: Group) = viewModel.onGroupClicked(group)
        })
        adapter.setThExerciseListener(object : ThExercisesByGroupsAdapter.ThExerciseActionListener {
            override fun onThExerciseClicked(thExerciseItem: ThExerciseItem) =
                viewModel.onThExerciseClicked(thExerciseItem)

            override fun onThExerciseLongClicked(thExerciseItem: ThExerciseItem) =
                viewModel.onThExerciseLongClicked(thExerciseItem)

            override fun onThExerciseInfoClicked(thExerciseItem: ThExerciseItem) =
                viewModel.onThExerciseInfoClicked(thExerciseItem)
        })
        adapter.setHintListener(object : ThExercisesByGroupsAdapter.HintActionListener {
            // The hint shown for an empty search result asks the view model to add an exercise.
            override fun onHintClicked() = viewModel.onAddExerciseOnEmptySearchClicked()
        })
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    /**
     * setCancelable(false) blocks back and outside taps, so only the Cancel button closes the
     * dialog, after telling the view model.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.shareThExercise_importing_title)
            setMessage(getString(R.string.shareThExercise_importing_msg))
            setCancelable(false)
            setButton(DialogInterface.BUTTON_POSITIVE, act.getString(R.string.action_cancel)) { _, _ ->
                viewModel.onProgressDialogCancelClicked()
                dismiss()
            }
            show()
        }
    }

    // === HANDLE VIEW-MODEL STATE AND COMMANDS ===

    private fun setViewModelObservers() {
        // actionModeFlow
        viewModel.actionModeFlow.onEach { data ->
            if (data == null || data.amount <= 0) {
                // A null value or an amount of zero or less ends selection; for example,
                // deselecting the last item gives amount 0.
                act.finishActionMode()
            } else {
                // The action mode is created only if none exists; then its title shows the count
                // (three selected gives "3") and the four item visibilities are set from the data.
                createActionModeIfNecessary()
                act.actionMode?.let {
                    it.title = data.amount.toString()
                    it.menu.findItem(R.id.menu_addToFavorite).isVisible = data.addToFavoriteItemVisible
                    it.menu.findItem(R.id.menu_deleteFromFavorite).isVisible = data.deleteFromFavoriteItemVisible
                    it.menu.findItem(R.id.menu_addToArch).isVisible = data.addToArchiveItemVisible
                    it.menu.findItem(R.id.menu_extractFromArch).isVisible = data.extractFromArchiveItemVisible
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // groupTypeFlow
        viewModel.groupTypeFlow.onEach { groupType ->
            itemToCheck = when (groupType) {
                GroupType.BY_MUSCLE -> R.id.menu_byMuscle
                GroupType.BY_MECHANICS_TYPE -> R.id.menu_byMechanicsType
                GroupType.BY_TYPE -> R.id.menu_byType
                GroupType.BY_EQUIPMENT -> R.id.menu_byEquipment
                GroupType.BY_FORCE -> R.id.menu_byForce
                GroupType.BY_LEVEL -> R.id.menu_byLevel
                GroupType.BY_VISUAL_LABEL -> R.id.menu_byVisualLabel
                // Null means ungrouped and checks the no-grouping item.
                null -> R.id.menu_noGrouping
            }
            // Invalidates the menu so that onPrepareMenu applies the new itemToCheck.
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // searchSubstring
        viewModel.searchSubstring.onEach { substring ->
            searchViewQuery = substring
            // The cached value is stored even when searchView is null, so onCreateMenu can restore
            // it later.
            if (searchView?.query != substring) searchView?.setQuery(substring, false)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // lockedGroupTypes
        viewModel.lockedGroupTypes.onEach { groupTypes ->
            lockedGroupTypes = groupTypes
            // Titles are refreshed so that the newly locked types get the PRO postfix.
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // optionsMenuFlow
        viewModel.optionsMenuFlow.onEach { data ->
            optionsMenuData = data
            // Refreshes the sort check marks.
            updateOptionsMenu()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // itemsFlow
        viewModel.itemsFlow.onEach { items ->
            adapter.submitList(items)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // importProgressDialogVisibleFlow
        viewModel.importProgressDialogVisibleFlow.onEach { visible ->
            if (visible) {
                // Each visible emission creates and shows a new dialog and stores it in
                // progressDialog.
                showProgressDialog()
            } else {
                // Only a dialog that is still showing gets dismissed; the reference stays in the
                // field.
                if (progressDialog?.isShowing == true) progressDialog?.dismiss()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // commandFlow
        viewModel.commandFlow.onEach { command ->
            when (command) {
                is ThExercisesViewModel.Command.GoBackWithResult -> {
                    // The picked id is sent under EXTRA_REQUEST_KEY_TH_EXERCISE_ID before the back
                    // stack is popped, so the caller can read it when it resumes.
                    setFragmentResult(
                        EXTRA_REQUEST_KEY_TH_EXERCISE_ID,
                        bundleOf(Pair(EXTRA_RESULT_TH_EXERCISE_ID, command.thExerciseId))
                    )
                    findNavController().popBackStack()
                }
                is ThExercisesViewModel.Command.NavigateToFilterScreen -> openFilterScreen()
                is ThExercisesViewModel.Command.NavigateToThExerciseScreen -> navigateToThExerciseScreen(
                    thExerciseId = command.thExerciseId,
                    selectionMode = command.selectionMode,
                    nameForAdding = command.nameForAdding
                )
                // This command is an object, so it is matched without an is check.
                ThExercisesViewModel.Command.ShowSuggestImportDialog -> showImportThExerciseDialog()
                is ThExercisesViewModel.Command.ShowImportErrorDialog -> showImportResultDialog(command.msg)
                is ThExercisesViewModel.Command.ShowMessage -> toast(command.msg)
                is ThExercisesViewModel.Command.ShowAvailableInProSnackbar -> {
                    // The keyboard is hidden before the snackbar is shown.
                    act.hideKeyboard()
                    act.showAvailableInProSnackbar(command.from)
                }
                is ThExercisesViewModel.Command.ShowPickColorDialog -> showPickColorFragment(command.color)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showPickColorFragment(defColor: Int?) {
        // With no current label color the picker starts at white; clearing sends null to the view
        // model, and a pick sends the color.
        PickColorFragment.newInstance(defColor ?: Color.WHITE, object : PickColorFragment.ColorListener {
            override fun onPicked(color: Int) {
                viewModel.onVisualLabelSelected(color)
            }

            override fun onCleared() {
                viewModel.onVisualLabelSelected(null)
            }
        }).show(requireActivity().supportFragmentManager, "dlg1")
    }

    /**
     * An error dialog whose OK button only closes it.
     */
    private fun showImportResultDialog(msg: String) {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.error_error2)
            .setMessage(msg)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * Only the positive button acts, by calling onImportClicked; Cancel just closes the dialog.
     */
    private fun showImportThExerciseDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.shareThExercise_importSuggestion_title)
            .setMessage(R.string.shareThExercise_importSuggestion_msg)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.program_import_action) { dialogInterface, which ->
                viewModel.onImportClicked()
            }
            .show()
    }

    /**
     * The listener is registered after navigating and only calls onFilterChanged; the result
     * bundle is not read.
     */
    private fun openFilterScreen() {
        val action = ThExercisesFragmentDirections.actionThExercisesFragmentToThExercisesFilterFragment()
        findNavController().navigateSafe(action)
        setFragmentResultListener("EXTRA_REQUEST_CODE_FILTER") { _, _ ->
            viewModel.onFilterChanged()
        }
    }

    /**
     * nameForAdding defaults to null when it is not given.
     */
    private fun navigateToThExerciseScreen(thExerciseId: Long, selectionMode: Boolean, nameForAdding: String? = null) {
        val action = ThExercisesFragmentDirections.actionThExercisesFragmentToThExerciseFragment(
            thExerciseId = thExerciseId,
            selectionMode = selectionMode,
            nameForAdding = nameForAdding
        )
        findNavController().navigateSafe(action)
        // When the opened screen posts an analog choice, its id is read under
        // EXTRA_RESULT_TH_EXERCISE_ID and passed to the view model; getLong returns 0 if the key
        // is absent.
        setFragmentResultListener("extraRequestKeyThExerciseAnalogSelected") { _, bundle ->
            val analogId = bundle.getLong(EXTRA_RESULT_TH_EXERCISE_ID)
            viewModel.onThExerciseSelected(analogId)
        }
    }

    /** If actionMode on activity was created, this fun will be ignored. */
    private fun createActionModeIfNecessary() {
        // This guard lets actionModeFlow call the method on every emission without stacking action
        // modes.
        if (act.actionMode != null) return
        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_th_exercises, menu)
                return true
            }

            // Returns false because item visibility is set from actionModeFlow instead.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            // Each contextual action goes to the view model, and unknown ids return false.
            override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.menu_addToFavorite -> viewModel.onAddToFavoriteClicked()
                    R.id.menu_deleteFromFavorite -> viewModel.onDeleteFromFavoriteClicked()
                    R.id.menu_addToArch -> viewModel.onAddToArchClicked()
                    R.id.menu_extractFromArch -> viewModel.onExtractFromArchClicked()
                    R.id.menu_setColor -> viewModel.onSetColorClicked()
                    else -> return false
                }
                return true
            }

            // Clearing the held reference lets the next selection create a new action mode; the
            // view model is told so it can react to the end of selection.
            override fun onDestroyActionMode(mode: ActionMode) {
                act.actionMode = null
                viewModel.onActionModeDestroyed()
            }
        })
    }

    companion object {
        /**
         * The request key under which a chosen exercise id is sent back to the caller.
         */
        const val EXTRA_REQUEST_KEY_TH_EXERCISE_ID = "requestKeyThExerciseId"
        /**
         * The bundle key for that id; it is also read from the analog-selection result.
         */
        const val EXTRA_RESULT_TH_EXERCISE_ID = "resultThExerciseId"
        /**
         * Appended after a space to the titles of locked grouping items.
         */
        const val POSTFIX_FOR_LOCKED_MENU_ITEM = "(PRO)"
    }

}
